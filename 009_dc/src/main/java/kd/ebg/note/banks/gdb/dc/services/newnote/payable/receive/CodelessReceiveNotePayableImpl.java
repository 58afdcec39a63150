/*
 * Present-for-receipt operation: sends biz code B060_Receive through the GDB codeless base and
 * inherits CodelessQueryRegisterImpl for its result query.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.GdbCodelessNotePayableImpl;

/**
 * 提示收票
 */
public class CodelessReceiveNotePayableImpl extends GdbCodelessNotePayableImpl {

    @Override
    public String getBizCode() {
        return "B060_Receive";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "CodelessReceiveNotePayableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
