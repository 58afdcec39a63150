/*
 * Receivable withdrawal in the new-generation flow; it uses the same transaction code as the
 * payable withdrawal class but inherits receivable handling and QueryReceive sync from the
 * endorsement class.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;

/**
 * 新一代票据 撤回(DLFETCHS), 同 CodelessEndorseNoteReceivableImpl
 */
public class CodelessCancleNoteReceivableImpl extends CodelessEndorseNoteReceivableImpl {

    @Override
    public String getBizCode() {
        return "DLFETCHS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票撤回", "CodelessCancleNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
