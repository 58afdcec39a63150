/*
 * Sends the draw request for a batch of items and turns the bank's immediate reply into payment
 * states. The final result is left to QueryRegisterNotePayableImpl, which is named as the default
 * query class. pack and parse make the same choice: when online registration is on and the first
 * item's draft type is AC01, NotePacker.packOnline and NoteParser.parseOnline are used; otherwise
 * packCommon and parseCommon are used. The two tests must stay identical so that each reply is
 * parsed in the layout of the request that produced it.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 出票
 */
public class RegisterNoteImpl extends AbstractNotePayableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNoteImpl.class);

    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBDRAWTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票", "RegisterNoteImpl_0", "ebg-note-banks-cib-dc");
    }


    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every item is accepted; the layout is chosen per batch in pack and parse.
        return true;
    }

    public String pack(BankNotePayableRequest bankNotePayableRequest, String requestStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // Only the first item's draft type is checked, so the whole batch is packed in one layout.
        if (BankBusinessConfig.isOnlineRegister() && "AC01".equals(notePayableInfos.get(0).getDraftType())) {
            //在线商业
            return new NotePacker().packOnline(notePayableInfos);
        } else {
            //普通、在线财务公司
            return new NotePacker().packCommon(notePayableInfos);

        }
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        if (BankBusinessConfig.isOnlineRegister() && "AC01".equals(notePayableInfos.get(0).getDraftType())) {
            //在线商业
            new NoteParser().parseOnline(notePayableInfos, rspStr);
        } else {
            //普通、在线财务公司
            new NoteParser().parseCommon(notePayableInfos, rspStr);
        }
        // The request's own list is returned after the parser has updated it in place.
        return notePayableInfos;
    }

}
