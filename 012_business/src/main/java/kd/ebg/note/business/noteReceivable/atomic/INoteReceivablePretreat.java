/*
 * Declares the routing service for receivable notes; appendData is where a note gets its
 * implementation classes and package key, as AbstractNoteReceivablePretreatImpl shows.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由: 为票据选定业务实现类、查询实现类和打包键
 */
public interface INoteReceivablePretreat extends IBankService {

    void appendData(NoteReceivableInfo noteReceivableInfo);

    EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request);

    boolean match(NoteReceivableInfo noteReceivableInfo);
}
