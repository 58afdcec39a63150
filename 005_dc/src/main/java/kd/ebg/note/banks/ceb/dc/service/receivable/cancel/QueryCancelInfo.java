/*
 * Result query for receivable withdrawals that inherits all of QuerySignInfo and only replaces the
 * description.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;

/**
 * 撤回结果同步：撤回成功后原业务失败
 */
public class QueryCancelInfo extends QuerySignInfo {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回结果查询", "QueryCancelInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
