/*
 * Routes first-generation note detail queries. Only the reply slot names a class, NoteDetailImpl,
 * which sends the pending sign-in query. The pre, hold and info slots return null. match applies
 * the same isNewECDS test as NoteDetailImpl, so both accept the same requests.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo;

import kd.ebg.note.banks.citic.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 电票一代(isNewECDS 不为 0)票据查询的路由: 只有待签收票据查询
 */
public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        // Pending sign-in queries go to NoteDetailImpl, which packs the DLECDQQS request.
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
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Any flag other than "0", null included, makes this router apply.
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
