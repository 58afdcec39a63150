/*
 * Sends a batch of notes for a discount calculation and copies the bank's computed interest days,
 * interest and actual payment amount back onto the same note objects. pack numbers the notes 1, 2,
 * 3 in request order as their detail serials. parse uses the same numbering to find each note's
 * row through CommonParser.getRowsBySn, so the two methods must keep the same order. A note whose
 * row is missing or has no interest is logged and left out of the response, and a failed bank
 * response throws.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.info;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteinfo.atomic.AbstractNoteInfoImpl;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

import org.jdom2.Element;

/**
 * P1CPEQ640 贴现试算(电票一代): 按票据金额、到期日和贴现利率由银行算出计息天数、贴现利息和实付金额;
 * 银行算不出的票据(Txn_RsltCmnt 给出原因)不在结果中
 */
public class OldNoteInfoImpl extends AbstractNoteInfoImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(OldNoteInfoImpl.class);

    @Override
    public int getBatchSize() {
        // Each request carries at most 20 notes.
        return 20;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "P1CPEQ640";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现试算", "OldNoteInfoImpl_0", "ebg-note-banks-ccb-ccip");
    }

    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        // This matches when isNewECDS is anything other than "0", including null.
        return !"0".equals(noteInfoRequest.getBody().getIsNewECDS());
    }

    @Override
    public String pack(BankNoteInfoRequest request) {
        LoginUtils.login();
        List<NoteInfoDetail> details = request.getBody().getDetails();
        Element common = PackerUtil.packRequest(getBizCode(), null);
        Element account = JDomExtUtils.addChild(common, "BkAcctQuery_GRP");
        JDomExtUtils.addChildCDData(account, "Rltv_AccNo", request.getAcnt().getAccNo());
        // Txn_Tdnum is the note count as text, e.g. "3" for three details.
        JDomExtUtils.addChildCDData(common, "Txn_Tdnum", details.size() + "");
        for (int i = 0; i < details.size(); i++) {
            NoteInfoDetail info = details.get(i);
            // An empty amount stops the whole batch and names the note, before new BigDecimal can
            // fail on it; an amount that is not a number still throws NumberFormatException there.
            if (StringUtils.isEmpty(info.getAmount())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票号为%s的金额字段为空。",
                        "OldNoteInfoImpl_1", "ebg-note-banks-ccb-ccip"), info.getNoteNo()));
            }
            // A note with no start number, or with start number "0", gets a null grade bag
            // argument; any other note is sent with "1".
            boolean whole = StringUtils.isEmpty(info.getStartNo()) || "0".equals(info.getStartNo());
            // The detail serial is the 1-based position, e.g. the third note gets "3"; parse looks
            // its row up by the same value.
            Element group = PackerUtil.addDraft(common, String.valueOf(i + 1), info.getNoteNo(), whole ? null : "1",
                    info.getStartNo(), info.getEndNo(), new BigDecimal(info.getAmount()));
            JDomExtUtils.addChildCDData(group, "Bill_ExDat", info.getDueDate());
            JDomExtUtils.addChildCDData(group, "Dscnt_IntRt", info.getDiscountRate());
        }
        return PackerUtil.toMessage(common);
    }

    @Override
    public EBBankNoteInfoResponse parse(BankNoteInfoRequest request, String rspStr) {
        CCBHCBankResponse bankResp = CommonParser.getBankResponse(rspStr);
        // Any unsuccessful bank response aborts the whole calculation with the bank's code and
        // message.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("贴现试算银行返回失败。%1$s %2$s。",
                    "OldNoteInfoImpl_2", "ebg-note-banks-ccb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Map<String, Element> rows = CommonParser.getRowsBySn(bankResp.getBankMsg());
        List<NoteInfoDetail> details = request.getBody().getDetails();
        List<NoteInfoDetail> result = new ArrayList<>(details.size());
        for (int i = 0; i < details.size(); i++) {
            NoteInfoDetail info = details.get(i);
            // Rows are found by position, so the row with serial "2" belongs to details.get(1).
            Element row = rows.get(String.valueOf(i + 1));
            // Skipped notes are only logged with the bank's result comment, or an empty text when
            // no row came back; the caller sees them only as absent from the result.
            if (row == null || StringUtils.isEmpty(row.getChildTextTrim("Dscnt_Int"))) {
                logger.info("票号为{}的贴现试算未返回结果，银行返回信息为：{}", info.getNoteNo(),
                        row == null ? "" : row.getChildTextTrim("Txn_RsltCmnt"));
                continue;
            }
            // The values are written onto the request's own NoteInfoDetail objects, which then go
            // into the result list in request order.
            info.setIntDays(row.getChildTextTrim("Int_Dys"));
            info.setRecInt(row.getChildTextTrim("Dscnt_Int"));
            info.setDiscountAmount(row.getChildTextTrim("Actl_Pymt_Amt"));
            result.add(info);
        }
        // The response holds only a body with the computed notes; nothing else is set here.
        BankNoteInfoBody body = new BankNoteInfoBody();
        body.setDetails(result);
        EBBankNoteInfoResponse response = new EBBankNoteInfoResponse();
        response.setBody(body);
        return response;
    }
}
