/*
 * Declares the service a bank plugin provides to submit receivable note businesses; pay only
 * delegates to doBiz, and defaultQueryClass names the query service that the router resolves for
 * later result syncing.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据业务(签收、背书、贴现、质押、提示付款、解质押、核销...)提交银行
 */
public interface INoteReceivable extends IBankService {

    EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request);

    default EBBankNoteReceivableResponse pay(BankNoteReceivableRequest request) {
        return doBiz(request);
    }

    /**
     * 同步该业务结果用的查询实现
     */
    Class<? extends IQueryNoteReceivable> defaultQueryClass();

    /**
     * 一个银行批次最多的票据数, 小于 1 时按 1
     */
    int getBatchSize();

    boolean match(NoteReceivableInfo noteReceivableInfo);
}
