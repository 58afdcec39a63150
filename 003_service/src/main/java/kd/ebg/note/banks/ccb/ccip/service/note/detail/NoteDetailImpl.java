/*
 * Queries the notes held by an account, the notes waiting for its sign-off, or one note by number.
 * Each returned note group becomes a Detail, carrying a sorted list of its endorsement, pledge and
 * pledge-release history. Paging starts at "1" and goes up by one per call, and
 * CommonParser.isLastPage decides when to stop. pack chooses the query type from the request
 * header's subBizType. parse throws on a failed bank response; otherwise it maps every BkPjxx_GRP
 * row through toDetail.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * P1CPEQ620 电票(一代)票据查询: 查询类型 1 持有票据(按请求页号单页), 2 待签收票据(按业务类型, 逐页查完), 3 单张票据(按票号);
 * 每张票据带其背书、质押、质押解除的历史(Hist_GRP)
 */
public class NoteDetailImpl extends AbstractNoteDetailImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "P1CPEQ620";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据查询", "NoteDetailImpl_0", "ebg-note-banks-ccb-ccip");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // This always answers false.
        return false;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The next page is the current number plus one, e.g. "3" becomes "4"; a tag that is not a
        // number throws NumberFormatException.
        return String.valueOf(Integer.parseInt(pageTag) + 1);
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        return CommonParser.isLastPage(rspStr, pageTag);
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        LoginUtils.login();
        String subBizType = request.getHeader().getSubBizType();
        Element common = PackerUtil.packRequest(getBizCode(), pageTag);
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", request.getBody().getDraftType());
        // Any subBizType other than "hold" or "info", including null, falls to the
        // pending-sign-off query, which is filtered by the answer type derived from the body's
        // tranType.
        if ("hold".equals(subBizType)) {
            JDomExtUtils.addChildCDData(common, "Qry_Tp", "1");
        } else if ("info".equals(subBizType)) {
            JDomExtUtils.addChildCDData(common, "Qry_Tp", "3");
            JDomExtUtils.addChildCDData(common, "Bill_No", request.getBody().getNoteNo());
        } else {
            JDomExtUtils.addChildCDData(common, "Qry_Tp", "2");
            JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", PackerUtil.answerType(request.getBody().getTranType()));
        }
        // The queried account goes in its own group and is sent for all three query types.
        Element account = JDomExtUtils.addChild(common, "BkAcctQuery_GRP");
        JDomExtUtils.addChildCDData(account, "Rltv_AccNo", request.getAcnt().getAccNo());
        return PackerUtil.toMessage(common);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String rspStr) {
        CCBHCBankResponse bankResp = CommonParser.getBankResponse(rspStr);
        // Any unsuccessful bank response aborts the whole query with the bank's code and message;
        // no partial list is returned.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票据查询银行返回失败。%1$s %2$s。",
                    "NoteDetailImpl_1", "ebg-note-banks-ccb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        List<Detail> result = new ArrayList<>(16);
        // Only direct BkPjxx_GRP children of the response element are read; a reply with none
        // yields an empty list.
        for (Element row : CommonParser.getResponse(bankResp.getBankMsg()).getChildren("BkPjxx_GRP")) {
            result.add(toDetail(request, row));
        }
        return result;
    }

    /** 一张票据 BkPjxx_GRP 的票面及其背面(背书、质押、质押解除的历史 Hist_GRP) */
    protected Detail toDetail(BankNoteDetailRequest request, Element row) {
        Detail detail = CommonParser.toDetail(row);
        // The business code is copied from the request's tranType, not read from the row, and the
        // grade bag flag is set to "0" for every note.
        detail.setBusinessCode(request.getBody().getTranType());
        detail.setGrdBag("0");
        List<NoteSidesInfo> sides = new ArrayList<>(16);
        for (Element hist : row.getChildren("Hist_GRP")) {
            // History rows whose behaviour code maps to null are left out of the sides list.
            String businessCode = historyCode(hist.getChildTextTrim("EBill_Hist_Bhvr_TpCd"));
            if (businessCode != null) {
                NoteSidesInfo side = new NoteSidesInfo();
                side.setBusinessCode(businessCode);
                side.setSignDate(hist.getChildTextTrim("Bl_Ansr_Dt"));
                side.setTransferFlag(hist.getChildTextTrim("EBillFrbdTrsferMarkCd"));
                side.setInitiatorName(hist.getChildTextTrim("Bl_Aply_Psn_AccNm"));
                side.setInitiatorAcNo(hist.getChildTextTrim("Aply_Psn_AccNo"));
                side.setInitiatorBankCnaps(hist.getChildTextTrim("Aply_Psn_DepBnk_BrNo"));
                side.setOpponentName(hist.getChildTextTrim("BlSignToAcptPsn_AccNm"));
                side.setOpponentAcNo(hist.getChildTextTrim("SignToAcpt_Psn_AccNo"));
                side.setOpponentBankCnaps(hist.getChildTextTrim("SignToAcptPsnDBnkBrNo"));
                side.setReplyCode(hist.getChildTextTrim("Bl_Ansr_IDCd"));
                sides.add(side);
            }
        }
        // The collected sides pass through the inherited sortSide before being stored on the
        // detail.
        detail.setNoteSidesInfo(sortSide(sides));
        return detail;
    }

    /** 历史行为类型: 背书(ET05)为 10, 质押(ET03)为 18, 质押解除(ET04)为 19, 其他不列入背面信息 */
    private static String historyCode(String behaviour) {
        // For example, ET05 yields "10"; an unknown code, or null from a missing child element,
        // yields null.
        if ("ET05".equals(behaviour)) {
            return "10";
        } else if ("ET03".equals(behaviour)) {
            return "18";
        } else if ("ET04".equals(behaviour)) {
            return "19";
        }
        return null;
    }
}
