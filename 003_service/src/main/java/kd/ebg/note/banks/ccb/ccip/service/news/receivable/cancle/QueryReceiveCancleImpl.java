/*
 * Builds the withdrawal result query for receivable notes and maps the bank's per-note rows back
 * onto the request's notes. pack reads the note type and batch number from the first note, so
 * every note in one request is expected to carry the same obssid, which the submit parse stored.
 * parse passes the reply to CommonParser.parseResults, which matches rows to notes by bank serial
 * number; a callback copies each row's status and platform serial onto its note. When parseResults
 * returns a response instead, every note is set to UNKNOWN with that response's code and message.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEQ530 撤回结果查询(新一代, 应收): 按撤回的批次号查每张票据(明细序号 Txn_SN), 撤回已完成(12)即成功
 */
public class QueryReceiveCancleImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "P1CPEQ530";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回同步", "QueryReceiveCancleImpl_0", "ebg-note-banks-ccb-ccip");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // This always answers false; the withdraw submit names this class through
        // defaultQueryClass.
        return false;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        LoginUtils.login();
        // Only the first note supplies header values, so an empty note list fails here with an
        // index error.
        NoteReceivableInfo first = bankNoteReceivableRequest.getNoteReceivableInfos().get(0);
        Element common = PackerUtil.packRequest(getBizCode(), pageTag);
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", first.getDraftType());
        // Btch_No is the obssid written by the submit's parse, where every note in the batch got
        // the same value.
        JDomExtUtils.addChildCDData(common, "Btch_No", first.getObssid());
        return PackerUtil.toMessage(common);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // Rows are matched to notes through getBankSerialNo, the same value the submit packed as
        // each note's detail serial; "12" is the status passed as the one meaning completed.
        CCBHCBankResponse failed = CommonParser.parseResults(rspStr, infos, NoteReceivableInfo::getBankSerialNo, "12",
                (info, row, state, status, msg) -> {
                    // The raw bill status code and the row's platform serial are stored before the
                    // payment state is set.
                    info.setNoteStatus(row.getChildTextTrim("EBill_Bl_StCd"));
                    info.setBankRefKey(row.getChildTextTrim("TxnSrlNo"));
                    EBGNoteReceivableUtils.setPaymentState(info, state, status, msg);
                });
        // A non-null result carries a code and message for the whole request, so every note is
        // overwritten as UNKNOWN, including any that a row had already updated.
        if (failed != null) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, failed.getResponseCode(), failed.getResponseMessage());
        }
        return infos;
    }
}
