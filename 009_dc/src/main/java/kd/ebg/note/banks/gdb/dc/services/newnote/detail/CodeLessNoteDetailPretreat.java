/*
 * Routes GDB note queries whose body isNewECDS equals "0" by naming one class per query kind. The
 * reply, hold and info hooks return the codeless detail, hold and info classes, while getPreClass
 * returns null. doBiz and the descriptive getters all return null, so the class carries only
 * routing data.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 广发银行票据查询路由（新一代票据）：可经办票据、持有票据、票面信息
 */
public class CodeLessNoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    @Override
    protected String getPreClass() {
        return null;
    }

    @Override
    protected String getReplyClass() {
        return CodelessNoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return CodelessNoteHoldImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return CodelessNoteInfoImpl.class.getName();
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
     * Reads the flag from the request body rather than the request itself. A null flag fails here
     * and goes to OldCodeLessNoteDetailPretreat.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
