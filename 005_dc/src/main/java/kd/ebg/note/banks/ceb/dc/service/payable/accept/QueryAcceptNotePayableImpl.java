/*
 * Result query for prompt acceptance: the BillNo query packing, response parsing, batch size of 20
 * and connection setup all come from QueryRegisterNotePayableImpl, and only the localized
 * description is replaced.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.register.QueryRegisterNotePayableImpl;

/**
 * 提示承兑结果同步：承兑人签收后成功，拒绝签收或已撤回失败
 */
public class QueryAcceptNotePayableImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑结果查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
