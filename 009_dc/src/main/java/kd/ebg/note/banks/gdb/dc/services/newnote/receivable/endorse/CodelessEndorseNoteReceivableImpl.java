/*
 * Submits an endorsement through the shared codeless receivable base class. It adds only a
 * business code and description and keeps the inherited default query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.GdbCodelessNoteReceivableImpl;

/**
 * 背书
 */
public class CodelessEndorseNoteReceivableImpl extends GdbCodelessNoteReceivableImpl {

    @Override
    public String getBizCode() {
        return "B060_Endorse";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书", "CodelessEndorseNoteReceivableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
