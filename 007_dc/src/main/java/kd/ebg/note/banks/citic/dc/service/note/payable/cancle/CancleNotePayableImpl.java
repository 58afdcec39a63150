/*
 * Withdraws a payable business that the other party has not yet signed. It reuses
 * AcceptNotePayableImpl's single-note packing and parsing with its own transaction code and query
 * class.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 应付：撤回待对方签收的业务(DLECDCHS), 报文格式同 AcceptNotePayableImpl
 */
public class CancleNotePayableImpl extends AcceptNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Status follow-up runs through the shared DLECDSYN sync, shown under a withdrawal
        // description.
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDCHS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付：撤回待对方签收的业务", "CancleNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
