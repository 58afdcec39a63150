/*
 * Revocation in the new-generation flow that inherits single-note batching and QueryPayable sync
 * and overrides only the transaction code and the description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;

/**
 * 新一代票据 撤票(DLFETCXD), 同 CodelessAcceptNotePayableImpl
 */
public class CodelessRevocationNotePayableImpl extends CodelessAcceptNotePayableImpl {

    @Override
    public String getBizCode() {
        return "DLFETCXD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票撤票", "CodelessRevocationNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
