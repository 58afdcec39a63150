/*
 * Names the detail implementations the abstract pretreat base dispatches to. Pending-sign queries
 * go to NoteDetailImpl, hold and info queries both go to NoteHoldDetailImpl, and no pre-query
 * class is given. match admits requests whose isNewECDS is "0".
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询预处理(新一代票据, isNewECDS 为 0): 待签收查询, 持票查询与票据详情(同一持票信息接口)
 */
public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        // NoteDetailImpl extends the hold query and only changes its input and paging.
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return NoteHoldDetailImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return NoteHoldDetailImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteDetailRequest request) {
        // The literal is compared first; any other value, null included, goes to
        // OldNoteDetailPretreat.
        return "0".equals(request.getBody().getIsNewECDS());
    }
}
