/*
 * Marks ZSB note-detail requests that should go to the older detail flow. Only match does any
 * work; every other method returns null.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class OldNoteDetailPretreatImpl extends AbstractNoteDetailPretreatImpl {

    protected String getPreClass() {
        return null;
    }

    protected String getReplyClass() {
        return null;
    }

    protected String getHoldClass() {
        return null;
    }

    protected String getInfoClass() {
        return null;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankNoteDetailRequest) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * Matches every request unless IsNewECDS is exactly "0". A null flag or any other value, for
     * example "1", makes match return true.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        String IsNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        if ("0".equals(IsNewECDS)) {
            return false;
        } else {
            return true;
        }
    }
}
