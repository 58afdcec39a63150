/*
 * Payable withdrawal request that inherits every step of AcceptNotePayableImpl and changes only
 * the bank business code, the description and the class used to sync results afterwards.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.cancel.queryinfo.QueryCancelInfoImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 撤回（一代电票）：收回对方尚未签收的提示承兑（02）或提示收票（03）
 */
public class NoteImpl extends AcceptNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Results are polled through QueryCancelInfoImpl, which in turn reuses the register-result
        // query.
        return QueryCancelInfoImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016014";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回", "NoteImpl_3", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
