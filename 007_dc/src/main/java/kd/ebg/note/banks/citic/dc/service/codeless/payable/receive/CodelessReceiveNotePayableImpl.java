/*
 * Prompt receipt in the new-generation flow that inherits single-note batching and QueryPayable
 * result sync; only the transaction code and the description differ.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;

/**
 * 新一代票据 提示收票(DLFETTSP), 同 CodelessAcceptNotePayableImpl
 */
public class CodelessReceiveNotePayableImpl extends CodelessAcceptNotePayableImpl {

    @Override
    public String getBizCode() {
        return "DLFETTSP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票提示收票", "CodelessReceiveNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
