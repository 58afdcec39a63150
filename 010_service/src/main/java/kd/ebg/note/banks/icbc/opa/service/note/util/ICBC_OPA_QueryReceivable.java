/*
 * Base for receivable result queries under business code QBILLINS. A subclass supplies only the
 * original transaction code. doBiz passes the request and that code to
 * ICBC_OPA_Packer.doQueryReceive, then wraps the request's own NoteReceivableInfo list in the
 * response. The response therefore holds the same info objects as the request, with whatever state
 * doQueryReceive left on them.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import java.util.List;

import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据同步：按原交易的流水号与交易代码查询指令结果（QBILLINS）
 */
public abstract class ICBC_OPA_QueryReceivable extends AbstractQueryNoteReceivableImpl {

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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every receivable info; the only difference between subclasses is the transaction
        // code.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // doBiz never calls pack or parse, because the request goes through ICBC_OPA_Packer
        // instead; both hooks just return null.
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        ICBC_OPA_Packer.doQueryReceive(request, getQryTransCode());
        return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
