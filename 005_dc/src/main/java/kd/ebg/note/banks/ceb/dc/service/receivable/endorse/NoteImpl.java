/*
 * Endorsement request that keeps the sign-in NoteImpl's packing and parsing and overrides only the
 * business code, the description and the result-query class.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 背书（一代电票）：持票人背书转让给被背书人（对方账户），被背书人签收后成功
 */
public class NoteImpl extends kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Endorsement results are synced by QueryEndorseInfo in this package.
        return QueryEndorseInfo.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016035";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书", "NoteImpl_5", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
