/*
 * Revocation request for payable notes that reuses AcceptNotePayableImpl unchanged, apart from the
 * business code, the description and the result-query class.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 撤票（一代电票）：出票已登记或已承兑、未提示收票的票据由出票人撤销
 */
public class NoteImpl extends AcceptNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Revocation results are synced by QueryRevocationInfo, a thin
        // QueryRegisterNotePayableImpl subclass.
        return QueryRevocationInfo.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016013";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票", "NoteImpl_2", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
