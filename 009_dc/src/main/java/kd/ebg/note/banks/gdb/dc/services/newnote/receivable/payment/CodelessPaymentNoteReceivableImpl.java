/*
 * Submits a payment request through the shared codeless receivable base class. It adds only a
 * business code and description and keeps the inherited default query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.GdbCodelessNoteReceivableImpl;

/**
 * 提示付款
 */
public class CodelessPaymentNoteReceivableImpl extends GdbCodelessNoteReceivableImpl {

    @Override
    public String getBizCode() {
        return "B060_Payment";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "CodelessPaymentNoteReceivableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
