/*
 * Base for payable result queries under business code QBILLINS. A subclass supplies only the
 * original transaction code. doBiz passes the request and that code to
 * ICBC_OPA_Packer.doQueryPayable, then wraps the request's own NotePayableInfo list in the
 * response. The response therefore holds the same info objects as the request, with whatever state
 * doQueryPayable left on them.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import java.util.List;

import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据同步：按原交易的流水号与交易代码查询指令结果（QBILLINS）
 */
public abstract class ICBC_OPA_QueryPayable extends AbstractQueryNotePayableImpl {

    /**
     * 被查询的原交易代码
     */
    protected abstract String getQryTransCode();

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QBILLINS";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every payable info; the only difference between subclasses is the transaction
        // code.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // doBiz never calls pack or parse, because the request goes through ICBC_OPA_Packer
        // instead; both hooks just return null.
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        ICBC_OPA_Packer.doQueryPayable(request, getQryTransCode());
        return new EBBankNotePayableResponse(request.getNotePayableInfoList());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
