/*
 * Sets up preprocessing for note detail queries. It names NoteDetailImpl as the reply class and
 * returns null for the pre, hold and info class hooks and for doBiz. It selects itself with the
 * same isNewECDS test as NoteDetailImpl.
 */
package kd.ebg.note.banks.cib.dc.services.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 电票明细预处理
 */

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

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
        return null;
    }

    @Override
    protected String getInfoClass() {
        return null;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankRequest) {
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

    /**
     * Only the exact string "0" returns false; null or any other value returns true.
     */
    @Override
    public boolean match(NoteDetailRequest bankRequest) {
        String isNewECDS = bankRequest.getBody().getIsNewECDS();
        if (!"0".equals(isNewECDS)) {//新流程
            return true;
        }
        return false;
    }
}
