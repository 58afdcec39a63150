/*
 * Withdrawal operation with biz code B060_Cancel. Unlike the other GDB payable operations, it
 * overrides defaultQueryClass, so its result is queried through CodelessQueryCancelImpl
 * (B070_Cancel) instead of B070_Payable.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.GdbCodelessNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 撤回：撤回尚待对方签收的提示承兑（操作码 02）或提示收票（03）
 */
public class CodelessCancelNotePayableImpl extends GdbCodelessNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryCancelImpl.class;
    }

    @Override
    public String getBizCode() {
        return "B060_Cancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回", "CodelessCancelNotePayableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
