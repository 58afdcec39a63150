/*
 * Submits a pledge of a single receivable note under business code BC11, sending only the
 * counterparty fields from receiver as the scene. Packing, sending and reply parsing are inherited
 * from the sign-in class, and the pledge query synchronizes the result.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 质押(业务代码 BC11): 本账号把持有的票据质押给质权人(对方账号)
 */
public class PledgeNoteReceivableImpl extends SigninNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // Here the payee fields that receiver copies describe the pledgee.
        return pack(info, "BC11", receiver(info));
    }
}
