/*
 * Submits a pledge through the shared codeless receivable base class. It adds only a business code
 * and description and keeps the inherited default query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.GdbCodelessNoteReceivableImpl;

/**
 * 质押
 */
public class CodelessPledgeNoteReceivableImpl extends GdbCodelessNoteReceivableImpl {

    @Override
    public String getBizCode() {
        return "B060_Pledge";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "CodelessPledgeNoteReceivableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
