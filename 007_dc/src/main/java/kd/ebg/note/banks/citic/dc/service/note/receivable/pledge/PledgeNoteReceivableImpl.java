/*
 * Keeps the parent's submission layout and parsing, and changes only the transaction code, the
 * description and the query class used for sync.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 质押(DLECDZYS), 报文格式同 EndorseNoteReceivableImpl
 */
public class PledgeNoteReceivableImpl extends EndorseNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Pledge sync goes through a subclass of the shared DLECDSYN query.
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDZYS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
