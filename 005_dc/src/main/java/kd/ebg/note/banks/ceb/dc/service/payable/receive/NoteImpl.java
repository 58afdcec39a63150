/*
 * Prompt-receipt request for payable notes that reuses AcceptNotePayableImpl for packing and
 * parsing and overrides only the business code, the description and the result-query class.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 提示收票（一代电票）：出票人向收款人提示收票，收款人签收后成功
 */
public class NoteImpl extends AcceptNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Follow-up status checks go through QueryReceiveInfoImpl, which is in this same package
        // and so needs no import.
        return QueryReceiveInfoImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016012";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "NoteImpl_1", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
