/*
 * Decides whether a note-detail request takes this bank's newer query path and, if it does, names
 * the classes that do the work. match accepts a request only when its body's isNewECDS flag is
 * exactly "0". The getters hand the base class the class names of NoteDetailImpl, NoteHoldImpl and
 * NoteInfoImpl as the reply, hold and info implementations, with no pre class.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NewDetailPretreatImpl extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return NoteHoldImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return NoteInfoImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankNoteDetailRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest request) {
        // A null flag or any value other than "0", such as "1", falls through to false, so those
        // requests are left to other implementations.
        String isNewECDS = request.getBody().getIsNewECDS();
        if ("0".equals(isNewECDS)) {
            return true;
        }
        return false;
    }
}
