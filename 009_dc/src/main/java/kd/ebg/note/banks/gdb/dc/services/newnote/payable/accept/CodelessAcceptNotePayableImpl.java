/*
 * Present-for-acceptance operation: sends biz code B060_Accept through the GDB codeless base and,
 * by inheritance, syncs its result through CodelessQueryRegisterImpl.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.GdbCodelessNotePayableImpl;

/**
 * 提示承兑
 */
public class CodelessAcceptNotePayableImpl extends GdbCodelessNotePayableImpl {

    @Override
    public String getBizCode() {
        return "B060_Accept";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "CodelessAcceptNotePayableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
