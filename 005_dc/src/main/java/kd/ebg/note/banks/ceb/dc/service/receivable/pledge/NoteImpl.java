/*
 * Pledge request that inherits the sign-in NoteImpl's record layout and parsing, in which the
 * counterparty goes into the Payee fields; the code, the description and the query class are its
 * own.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 质押（一代电票）：持票人把票据质押给质权人（对方账户）
 */
public class NoteImpl extends kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Pledge outcomes are synced by QueryPledgeInfo.
        return QueryPledgeInfo.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016045";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "NoteImpl_7", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
