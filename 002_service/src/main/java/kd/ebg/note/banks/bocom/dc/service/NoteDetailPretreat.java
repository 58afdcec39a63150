/*
 * Routes note detail queries for this bank. Each incoming request sets a new-generation flag, and
 * the framework's class-name getters then answer from that flag. For new-generation notes, the
 * pending-receipt and holding queries map to the codeless implementations; older notes get null
 * for both. The face-info query maps to one of two EndorseInfoImpl classes in either case. The
 * flag lives in an instance field, so appendData must run before the getters for them to reflect
 * the request.
 */
package kd.ebg.note.banks.bocom.dc.service;

import kd.ebg.note.banks.bocom.dc.service.news.detail.CodelessNoteDetailImpl;
import kd.ebg.note.banks.bocom.dc.service.news.detail.CodelessNoteHoldImpl;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询路由：新一代票据（isNewECDS 0）的待签收、持有与单张票面查询；一代票据只有单张票面查询（420102）
 */
public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    /**
     * True only when isNewECDS equals "0". Any other value, including null, means an older note.
     */
    private boolean newECDS;

    @Override
    public void appendData(NoteDetailRequest request) {
        // Set before the super call, so any getter invoked while the parent appends data already
        // sees this request's flag.
        newECDS = "0".equals(request.getBody().getIsNewECDS());
        super.appendData(request);
    }

    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return newECDS ? CodelessNoteDetailImpl.class.getName() : null;
    }

    @Override
    protected String getHoldClass() {
        return newECDS ? CodelessNoteHoldImpl.class.getName() : null;
    }

    @Override
    protected String getInfoClass() {
        // Unlike the reply and hold getters, this never returns null: the news package serves
        // new-generation notes and the note package serves the older ones.
        return (newECDS ? kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl.class
                : kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo.EndorseInfoImpl.class).getName();
    }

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

    /**
     * Matches every request; the generation split happens inside the getters instead.
     */
    @Override
    public boolean match(NoteDetailRequest request) {
        return true;
    }
}
