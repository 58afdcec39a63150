/*
 * Result query for discounts, identical to QuerySignInfo apart from the description text.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;

/**
 * 贴现结果同步：贴入行签收后成功，拒绝签收或已撤回失败
 */
public class QueryDiscountNoteReceivableImpl extends QuerySignInfo {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现结果查询", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
