/*
 * Queries how a note-issuance request turned out and writes the bank's answer back onto the
 * request's NotePayableInfo list. doBiz first runs ICBC_OPA_Packer.doQueryPayableRegister with a
 * query code chosen by draft type. If the first item already has a bill number, it copies note and
 * circulation status from NoteStatusImpl onto the items with matching bill numbers. Unless the
 * first item has failed, NoteStatusUtils.parseOldNoteStatus then derives the final status from a
 * stage value. That stage comes from bankRefKey as set by RegisterNotePayableImpl, or is inferred
 * from the auto flags. pack and parse return null, and doBiz does not call them.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.NoteStatusImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.Notestatus;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.util.NoteStatusUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * @Description 出票查询
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "hhm";
    }

    @Override
    public String getBizCode() {
        return "QBILLINS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // The first item's draft type picks the query code for the whole list: AC01 uses BIAPPLY,
        // and any other value uses BSDRAWBILL.
        if ("AC01".equals(notePayableInfoList.get(0).getDraftType())) {
            ICBC_OPA_Packer.doQueryPayableRegister(request, "BIAPPLY");
        } else {
            ICBC_OPA_Packer.doQueryPayableRegister(request, "BSDRAWBILL");
        }
        // Without a bill number there is nothing to match status records against, so the list is
        // returned as the query call left it.
        if (StringUtils.isEmpty(notePayableInfoList.get(0).getBillNo())) {
            return new EBBankNotePayableResponse(notePayableInfoList);
        }
        List<Notestatus> message = NoteStatusImpl.getMessage(request, null);
        // Each status record is compared with every item, and only items whose bill number equals
        // the record's get its note and circulation status.
        for (int i = 0; i < message.size(); ++i) {
            for (final NotePayableInfo info : notePayableInfoList) {
                final String billNo = message.get(i).getBillNo();
                if (info.getBillNo().equals(billNo)) {
                    info.setNoteStatus(message.get(i).getNoteStatus());
                    info.setCirStatus(message.get(i).getNoteCirStatus());
                }
            }
        }
        // An item already marked FAIL skips stage mapping and keeps its failure state.
        if (PaymentState.FAIL.getId() == notePayableInfoList.get(0).getStatus()) {
            return new EBBankNotePayableResponse(notePayableInfoList);
        }
        String stage = notePayableInfoList.get(0).getBankRefKey();
        // An empty bankRefKey is rebuilt from the auto flags: accept "0" with receive "0" gives
        // "1", accept "1" with receive "0" gives "2", and accept "1" with receive "1" gives "3".
        // Any other pair leaves the stage empty.
        if (StringUtils.isEmpty(stage)) {
            if ("0".equals(notePayableInfoList.get(0).getAutoAccept()) && "0".equals(notePayableInfoList.get(0).getAutoReceive())) {
                stage = "1";
            } else if ("1".equals(notePayableInfoList.get(0).getAutoAccept()) && "0".equals(notePayableInfoList.get(0).getAutoReceive())) {
                stage = "2";
            } else if ("1".equals(notePayableInfoList.get(0).getAutoAccept()) && "1".equals(notePayableInfoList.get(0).getAutoReceive())) {
                stage = "3";
            }
        }
        NoteStatusUtils.parseOldNoteStatus(notePayableInfoList, stage);
        return new EBBankNotePayableResponse(notePayableInfoList);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
