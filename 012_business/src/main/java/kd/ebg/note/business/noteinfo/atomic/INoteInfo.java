/*
 * Contract for a bank's note-info implementation: NoteInfoMethod calls getBatchSize to size its
 * slices and doBiz once per slice, while match takes the client request.
 */
package kd.ebg.note.business.noteinfo.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

/**
 * 贴现试算
 */
public interface INoteInfo extends IBankService {

    EBBankNoteInfoResponse doBiz(BankNoteInfoRequest request);

    boolean match(NoteInfoRequest request);

    /**
     * 每次送银行的票据笔数
     */
    int getBatchSize();
}
