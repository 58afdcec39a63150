/*
 * Routes note-detail requests whose isNewECDS flag is "0" to DetailImpl for the awaiting-sign-in
 * query, while the pre, hold and info lookups return null.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 新一代票据查询的路由（isNewECDS=0）：待签收查询 DetailImpl；中行网银新一代无持票查询。旧票据由 NoteDetailImpl 按 match 承接。
 */
public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    /**
     * Null class names leave these query kinds without an implementation on this route.
     */
    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return DetailImpl.class.getName();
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
    public boolean match(NoteDetailRequest request) {
        // Only the exact string "0" matches. Any other value, including null, does not, so this
        // route is not taken for those requests.
        return "0".equals(request.getBody().getIsNewECDS());
    }
}
