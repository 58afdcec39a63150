/*
 * Loaded by class name in AbstractNotePayablePretreatImpl.setQueryImplClass, which reads
 * defaultQueryClass to pick the result query; a null there makes it fall back to a lookup by
 * match. pay simply calls doBiz.
 */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据业务(出票登记、提示承兑、提示收票、撤票、作废...)提交银行
 */
public interface INotePayable extends IBankService {

    EBBankNotePayableResponse doBiz(BankNotePayableRequest request);

    default EBBankNotePayableResponse pay(BankNotePayableRequest request) {
        return doBiz(request);
    }

    /**
     * 同步该业务结果用的查询实现
     */
    Class<? extends IQueryNotePayable> defaultQueryClass();

    /**
     * 一个银行批次最多的票据数, 小于 1 时按 1
     */
    int getBatchSize();

    boolean match(NotePayableInfo notePayableInfo);
}
