/*
 * Reuses the endorsement submit flow in multi-note mode with its own transaction code and result
 * query class, changing only the per-note fields.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEN014 质押(新一代): 持票人把票据出质给质权人; 结果由 P1CPEQ514 同步
 */
public class PledgeImpl extends EndorseImpl {

    public PledgeImpl() {
        super("P1CPEN014", ResManager.loadKDString("质押", "PledgeImpl_0", "ebg-note-banks-ccb-ccip"), QueryPledgeImpl.class, false);
    }

    @Override
    protected void packDraft(Element group, NoteReceivableInfo info) {
        // Only the counterparty and remark are sent; the endorsement transfer flag is left out.
        packCounterparty(group, info);
    }
}
