/*
 * Prompt-payment request that reuses the sign-in NoteImpl for packing and parsing, with its own
 * business code, description and result-query class.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 提示付款（一代电票）：持票人向承兑人提示付款
 */
public class NoteImpl extends kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Payment outcomes are polled through QueryPaymentInfo.
        return QueryPaymentInfo.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016055";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "NoteImpl_9", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
