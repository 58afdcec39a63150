/*
 * Result query for pledges that inherits all the behaviour of QuerySignInfo except the
 * description.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;

/**
 * 质押结果同步：质权人签收后成功，拒绝签收或已撤回失败
 */
public class QueryPledgeInfo extends QuerySignInfo {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押结果查询", "QueryPledgeInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
