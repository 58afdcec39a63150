/*
 * Routes legacy note queries, for requests whose isNewECDS is not "0", by naming NoteDetailImpl
 * for the pending, hold and info kinds. That class chooses its own transaction code per request.
 * This class sends no message of its own: doBiz, getBizCode and getBizDesc return null, and no
 * pre-query class is named. NoteDetailPretreatImpl extends it and replaces the match and the three
 * class names.
 */
package kd.ebg.note.banks.ceb.dc.service.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询路由（一代电票，isNewECDS 不为 0）：待签收、持有与详情都由 NoteDetailImpl 查询
 */
public class OldNoteDetailPretreatImpl extends AbstractNoteDetailPretreatImpl {

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // A null flag matches, since the literal is the receiver of equals.
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }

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
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankNoteDetailRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
