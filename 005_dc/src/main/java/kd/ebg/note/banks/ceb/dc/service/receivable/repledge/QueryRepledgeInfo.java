/*
 * Result query for pledge release; it is QuerySignInfo with a different description.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.repledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;

/**
 * 解除质押结果同步：质权人签收后成功，拒绝签收或已撤回失败
 */
public class QueryRepledgeInfo extends QuerySignInfo {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("解除质押结果查询", "QueryRepledgeInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
