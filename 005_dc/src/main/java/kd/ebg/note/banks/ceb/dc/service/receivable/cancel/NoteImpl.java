/*
 * Receivable withdrawal request that reuses the sign-in NoteImpl's record layout and parsing; the
 * superclass is written fully qualified because it shares the simple name NoteImpl.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 撤回（一代电票）：收回对方尚未签收的业务（OperationCode：10 背书，11 贴现，18 质押，19 解除质押，20 提示付款）
 */
public class NoteImpl extends kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancelInfo.class;
    }

    @Override
    public String getBizCode() {
        // This is the same business code that the payable withdrawal class returns.
        return "b2e016014";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回", "NoteImpl_10", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
