/*
 * Sends a payable prompt-receipt request. It reuses AcceptNotePayableImpl's single-note packing
 * and parsing with its own transaction code and query class.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 应付：提示收票(DLECDTSP), 报文格式同 AcceptNotePayableImpl
 */
public class ReceiveNotePayableImpl extends AcceptNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Status follow-up runs through the shared DLECDSYN sync, shown under a prompt-receipt
        // description.
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDTSP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付：提示收票", "ReceiveNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
