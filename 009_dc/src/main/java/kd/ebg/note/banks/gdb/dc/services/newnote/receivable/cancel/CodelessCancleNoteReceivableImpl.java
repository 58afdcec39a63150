/*
 * Withdraws operations through the shared codeless receivable base class. This subclass supplies
 * the business code, the localized description and QueryCancelReceive as the default query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.GdbCodelessNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 撤回尚待对方签收的背书（操作码 10）、贴现（11）、质押（18）或提示付款（20）
 */
public class CodelessCancleNoteReceivableImpl extends GdbCodelessNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Withdrawals get their own default query class instead of the inherited one.
        return QueryCancelReceive.class;
    }

    @Override
    public String getBizCode() {
        return "B060_Cancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回", "CodelessCancleNoteReceivableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
