/*
 * Result query for endorsements; all of its packing and parsing is inherited from QuerySignInfo.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;

/**
 * 背书结果同步：被背书人签收后成功，拒绝签收或已撤回失败
 */
public class QueryEndorseInfo extends QuerySignInfo {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书结果查询", "QueryEndorseInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
