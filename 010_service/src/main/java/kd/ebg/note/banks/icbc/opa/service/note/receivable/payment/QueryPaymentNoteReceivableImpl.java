/*
 * Fixes the original transaction code for the shared receivable result query; the base doBiz
 * passes it to ICBC_OPA_Packer.doQueryReceive, and getBizDesc gives the label localized under key
 * QueryPaymentNoteReceivableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryReceivable;

/**
 * 提示付款同步：查询PSAPPLY指令的结果
 */
public class QueryPaymentNoteReceivableImpl extends ICBC_OPA_QueryReceivable {

    @Override
    protected String getQryTransCode() {
        return "PSAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款同步", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
