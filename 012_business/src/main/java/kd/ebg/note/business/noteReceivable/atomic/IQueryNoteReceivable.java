/*
 * Declares the bank plugin service that queries the results of submitted receivable notes;
 * queryPay only delegates to doBiz, and QueryNoteReceivableUtil uses getBatchSize to split
 * batches, where a value below 1 means no split.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据业务结果同步
 */
public interface IQueryNoteReceivable extends IBankService {

    EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request);

    default EBBankNoteReceivableResponse queryPay(BankNoteReceivableRequest request) {
        return doBiz(request);
    }

    int getBatchSize();

    boolean match(NoteReceivableInfo noteReceivableInfo);
}
