/*
 * Declares the bank plugin service that queries the results of submitted note payable batches;
 * queryPay only delegates to doBiz, and getBatchSize and match are left to each implementation.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据业务结果同步
 */
public interface IQueryNotePayable extends IBankService {

    EBBankNotePayableResponse doBiz(BankNotePayableRequest request);

    default EBBankNotePayableResponse queryPay(BankNotePayableRequest request) {
        return doBiz(request);
    }

    int getBatchSize();

    boolean match(NotePayableInfo notePayableInfo);
}
