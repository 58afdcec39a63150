/*
 * Payable withdrawal in the new-generation flow that keeps its superclass's batching and
 * QueryPayable result sync and changes only the transaction code and description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;

/**
 * 新一代票据 撤回(DLFETCHS), 同 CodelessAcceptNotePayableImpl
 */
public class CodelessCancleNotePayableImpl extends CodelessAcceptNotePayableImpl {

    @Override
    public String getBizCode() {
        return "DLFETCHS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票撤回", "CodelessCancleNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
