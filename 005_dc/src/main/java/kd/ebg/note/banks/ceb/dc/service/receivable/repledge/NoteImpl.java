/*
 * Pledge-release request that reuses the sign-in NoteImpl's packing and parsing and overrides only
 * the business code, the description and the result-query class.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.repledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 解除质押（一代电票）：出质人申请解除质押，质权人签收后票据回到出质人
 */
public class NoteImpl extends kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Release outcomes are polled through QueryRepledgeInfo.
        return QueryRepledgeInfo.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016046";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("解除质押", "NoteImpl_8", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
