/*
 * AbstractNoteDetailPretreatImpl implements appendData by mapping the header's subBizType to one
 * of four class names; match and doBiz are left to its subclasses.
 */
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询的前置处理：按请求选出实际查询的实现类，写入请求的 implClassName
 */
public interface INoteDetailPretreat extends IBankService {

    void appendData(NoteDetailRequest request);

    EBBankDetailResponse doBiz(BankNoteDetailRequest request);

    boolean match(NoteDetailRequest request);
}
