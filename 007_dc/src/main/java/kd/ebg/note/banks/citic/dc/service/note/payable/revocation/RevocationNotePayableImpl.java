/*
 * Revokes a note-issue registration. It reuses AcceptNotePayableImpl's single-note packing and
 * parsing with its own transaction code and query class.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 应付：撤票(撤销出票登记)(DLECDCXD), 报文格式同 AcceptNotePayableImpl
 */
public class RevocationNotePayableImpl extends AcceptNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Status follow-up runs through the shared DLECDSYN sync, shown under a revocation
        // description.
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDCXD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付：撤票(撤销出票登记)", "RevocationNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
