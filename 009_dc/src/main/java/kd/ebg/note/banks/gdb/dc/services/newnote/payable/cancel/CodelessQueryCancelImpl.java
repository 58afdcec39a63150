/*
 * Binds the shared CodelessQueryImpl lookup to biz code B070_Cancel. CodelessCancelNotePayableImpl
 * names it as its result query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.register.CodelessQueryImpl;

/**
 * 撤回结果查询：按原交易流水查询
 */
public class CodelessQueryCancelImpl extends CodelessQueryImpl {

    @Override
    public String getBizCode() {
        return "B070_Cancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回结果查询", "CodelessQueryCancelImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
