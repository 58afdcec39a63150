/*
 * AbstractNotePayablePretreatImpl implements appendData by calling completeBusiImplInfo, which
 * changes the info in place; there match accepts every info and doBiz is left to subclasses.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由: 为票据选定业务实现类、查询实现类和打包键
 */
public interface INotePayablePretreat extends IBankService {

    void appendData(NotePayableInfo notePayableInfo);

    EBBankNotePayableResponse doBiz(BankNotePayableRequest request);

    boolean match(NotePayableInfo notePayableInfo);
}
