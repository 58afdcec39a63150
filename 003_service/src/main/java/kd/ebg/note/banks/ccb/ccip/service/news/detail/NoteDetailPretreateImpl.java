/*
 * Serves note detail requests whose body has isNewECDS equal to "0" by naming, as class-name
 * strings, the classes for each step: PreRegisterImpl, DetailImpl, HoldImpl and BillInfoImpl.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreateImpl  extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return PreRegisterImpl.class.getName();
    }

    @Override
    protected String getReplyClass() {
        return DetailImpl.class.getName() ;
    }

    @Override
    protected String getHoldClass() {
        return HoldImpl.class.getName() ;
    }

    @Override
    protected String getInfoClass() {
        return BillInfoImpl.class.getName() ;
    }

    /**
     * doBiz returns null and does no work of its own.
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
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
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Only the exact string "0" matches; null or any other value returns false.
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        if("0".equals(isNewECDS)){
            return true;
        }
        return false;
    }
}
