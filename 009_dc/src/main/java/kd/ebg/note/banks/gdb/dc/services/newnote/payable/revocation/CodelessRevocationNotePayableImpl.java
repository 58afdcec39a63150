/*
 * Revoke-note operation: biz code B060_Revoke. Everything else, including the B070_Payable result
 * query, is inherited from GdbCodelessNotePayableImpl.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.GdbCodelessNotePayableImpl;

/**
 * 撤票
 */
public class CodelessRevocationNotePayableImpl extends GdbCodelessNotePayableImpl {

    @Override
    public String getBizCode() {
        return "B060_Revoke";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票", "CodelessRevocationNotePayableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
