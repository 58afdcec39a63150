/*
 * Builds the XML query requests for an electronic bill's back-side (history) entries and for its
 * face information, and turns the bank replies into a single Detail. pack always produces the
 * side-information query. parse checks both the front-end status and the bank status of the reply,
 * then keeps the ET05 history groups as NoteSidesInfo entries. When the request's sub-business
 * type is "info" or "reply", parse also sends a second query built by pack4Info and lets
 * parse4Info copy the bill's face fields onto the same Detail. Each packing method calls
 * LoginUtils.login before building its XML.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * doBussiness, which parse calls unqualified to send the second query, comes from
 * AbstractNoteDetailImpl.
 */
public class BillInfoImpl extends AbstractNoteDetailImpl {
    /**
     * Used only to log how many side entries were kept in parse.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(BillInfoImpl.class);
    public BillInfoImpl() {
    }

    /**
     * These metadata hooks return null, and match below returns false, so none of them identify
     * this implementation.
     */
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * Always builds the side-information request, whatever the sub-business type; the
     * face-information request is built and sent later from parse.
     */
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String newTransId) {
       return pack4SideInfo(bankNoteDetailRequest);
    }

    /**
     * Builds a Transaction root whose Transaction_Body holds a common entity carrying the note
     * number and the sub-bill range start and end, adds a header for business type P1CPEQ503, and
     * serialises it in the request context's charset.
     */
    public String pack4SideInfo(BankNoteDetailRequest bankNoteDetailRequest) {
        // 先登录
        LoginUtils.login();
        BankNoteDetailRequestBody info = bankNoteDetailRequest.getBody();
        Element root = new Element("Transaction");
        //Transaction_Body
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //Transaction_Header
        String busTp = "P1CPEQ503";
        // The header is appended after Transaction_Body was added, so in the serialised XML the
        // body precedes the header.
        Element headr = CommonPacker.packCommonHeader(busTp, Sequence.genSequence());
        root.addContent(headr);
        //com
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        // The CDATA fields are added to common after it is attached to body; JDOM elements are
        // live, so they still end up under Transaction_Body.
        JDomExtUtils.addChild(body, common);
        JDomExtUtils.addChildCDData(common, "Bill_No", info.getNoteNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }
    /**
     * Same structure as pack4SideInfo; only the business type P1CPEQ502 differs. It is called only
     * from parse, for the "info" and "reply" sub-types.
     */
    public String pack4Info(BankNoteDetailRequest bankNoteDetailRequest) {
        // 先登录
        LoginUtils.login();
        BankNoteDetailRequestBody info = bankNoteDetailRequest.getBody();
        Element root = new Element("Transaction");
        //Transaction_Body
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //Transaction_Header
        String busTp = "P1CPEQ502";
        Element headr = CommonPacker.packCommonHeader(busTp, Sequence.genSequence());
        root.addContent(headr);
        //com
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomExtUtils.addChild(body, common);
        JDomExtUtils.addChildCDData(common, "Bill_No", info.getNoteNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());
        JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }
    /**
     * Unwraps the reply in two layers, each with its own status check, and collects the ET05
     * history groups into one Detail. For some sub-types it makes a second bank round trip before
     * returning.
     */
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        // The first check covers the front-end wrapper; a failure throws with that wrapper's
        // response code and message.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "AcceptImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // From here on, rspStr holds the inner bank message, so the bank status check and the XML
        // parsing both work on the bank's own payload.
        rspStr = rsp.getBankMsg();
        List<Detail> res = new ArrayList<>(1);
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询背面信息银行返回失败，%1$s %2$s。", "BillInfoImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
         
        // One BkPjxx_GRP per history entry. If there are none, result stays empty and a Detail
        // with an empty side list is still returned.
        List<Element> detailLists = response.getChildren("BkPjxx_GRP");
        List<NoteSidesInfo> result = new ArrayList<>(16);
        // Counts only the entries that pass the ET05 check, not every group.
        int i = 0;
        for(Element detail:detailLists){
            //背面信息业务行为类型码判断是否为转让背书
            String type = JDomUtils.getChildTextTrim(detail, "EBill_Hist_Bhvr_TpCd");
            if("ET05".equals(type)){
                NoteSidesInfo infoDetail = new NoteSidesInfo();
                // getChildTextTrim returns null for a missing child, so absent tags leave the
                // matching NoteSidesInfo fields null rather than failing.
                String bl_ansr_dt = detail.getChildTextTrim("Bl_Ansr_Dt");
                infoDetail.setSignDate(bl_ansr_dt);
                String transflag = detail.getChildTextTrim("EBillFrbdTrsferMarkCd");
                infoDetail.setTransferFlag(transflag);
                String bl_aply_psn_unn_id_no = detail.getChildTextTrim("Bl_Aply_Psn_Unn_Id_No");
                infoDetail.setInitiatorORG(bl_aply_psn_unn_id_no);
                String bl_aply_psn_accNm = detail.getChildTextTrim("Bl_Aply_Psn_AccNm");
                infoDetail.setInitiatorName(bl_aply_psn_accNm);
                String aply_psn_accNo = detail.getChildTextTrim("Aply_Psn_AccNo");
                infoDetail.setInitiatorAcNo(aply_psn_accNo);
                String aply_psn_depBnk_brNo = detail.getChildTextTrim("Aply_Psn_DepBnk_BrNo");
                infoDetail.setInitiatorBankCnaps(aply_psn_depBnk_brNo);
                String blSignToAcptPnUnnIdNo = detail.getChildTextTrim("BlSignToAcptPnUnnIdNo");
                infoDetail.setOpponentORG(blSignToAcptPnUnnIdNo);
                String blSignToAcptPsn_accNm = detail.getChildTextTrim("BlSignToAcptPsn_AccNm");
                infoDetail.setOpponentName(blSignToAcptPsn_accNm);
                String signToAcpt_psn_accNo = detail.getChildTextTrim("SignToAcpt_Psn_AccNo");
                infoDetail.setOpponentAcNo(signToAcpt_psn_accNo);
                String bl_ansr_idCd = detail.getChildTextTrim("Bl_Ansr_IDCd");
                // The refuse code is copied only when the reply id code is SU01. For any other
                // code DefaultFPCode stays unset, while ReplyCode is always set.
                if("SU01".equals(bl_ansr_idCd)){
                    String refuseCode = detail.getChildTextTrim("ExgBillPlcUBAnrRsltCd");
                    infoDetail.setDefaultFPCode(refuseCode);
                }
                infoDetail.setReplyCode(bl_ansr_idCd);
                String reply_psn_rmrk = detail.getChildTextTrim("Reply_Psn_Rmrk");
                infoDetail.setRemark(reply_psn_rmrk);
                // This ascending number is temporary; the loop after logging overwrites every
                // Resv1.
                infoDetail.setResv1(i + "");
                // Every kept entry gets the fixed business code "10".
                infoDetail.setBusinessCode("10");
                i++;
                result.add(infoDetail);
            }
        }
        logger.info("获取到的背面数量：" + result.size());
        // Renumbers in reverse order of appearance. With three kept entries, the first gets "3",
        // the second "2" and the last "1".
        for (int j = 0; j < result.size(); j++) {
            NoteSidesInfo info = result.get(j);
            info.setResv1((result.size() - j) + "");
        }
        Detail temp = new Detail();
        temp.setNoteSidesInfo(result);
        // A null sub-business type fails both equals checks, so no second query is sent.
        String type = bankNoteDetailRequest.getHeader().getSubBizType();
        if("info".equals(type) || "reply".equals(type)){
            String packed = pack4Info(bankNoteDetailRequest);
            // The face-information query is sent synchronously. Its reply is parsed into the same
            // temp Detail that already holds the side entries.
            String bankRspStr = doBussiness(packed);
            parse4Info(temp, bankRspStr);
        }

        // The returned list always holds exactly one Detail, or parse throws before this point.
        res.add(temp);
        return res;
    }
    /**
     * Mutates the Detail passed in instead of returning a new one. It applies the same two-layer
     * checks as parse, with its own bank-failure message.
     */
    public void parse4Info(Detail info, String rspStr) {
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "AcceptImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // Like parse, it swaps to the inner bank message before the bank check and the XML
        // parsing.
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询票据信息银行返回失败。%1$s %2$s。", "BillInfoImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");

        //票据种类
        String exgBill_plc_bl_ctCd = response.getChildTextTrim("ExgBill_Plc_Bl_CtCd");
        // The sub-bill range from the reply replaces the values already held in the Detail, not
        // the ones sent in the request.
        String SbBll_Rng_Strt_SN = response.getChildTextTrim("SbBll_Rng_Strt_SN");
        String SbBll_Rng_End_SN = response.getChildTextTrim("SbBll_Rng_End_SN");
        info.setStartNo(SbBll_Rng_Strt_SN);
        info.setEndNo(SbBll_Rng_End_SN);
        info.setDraftType(exgBill_plc_bl_ctCd);
        //金额
        String exgBill_plc_bl_amt = response.getChildTextTrim("ExgBill_Plc_Bl_Amt");
        info.setAmount(exgBill_plc_bl_amt);
        //出票日期
        String issuOfPpr_dt = response.getChildTextTrim("IssuOfPpr_Dt");
        info.setIssueDate(issuOfPpr_dt);
        //汇票到期日
        String bill_exDat = response.getChildTextTrim("Bill_ExDat");
        info.setDueDate(bill_exDat);
        //汇票状态
        String eBill_bl_stCd = response.getChildTextTrim("EBill_Bl_StCd");
        info.setNoteStatus(eBill_bl_stCd);
        // The circulation indicator is stored separately from the bill status above.
        String cirstatus = response.getChildTextTrim("EBill_Bl_Crcl_IndCd");
        info.setCirStatus(cirstatus);
        //禁止转让
        String transferflag = response.getChildTextTrim("EBillFrbdTrsferMarkCd");
        info.setTransferFlag(transferflag);
        // Stored as GrdBag exactly as returned, without conversion.
        String grdflag = response.getChildTextTrim("BlGrdBagCrcl_Prmt_Ind");
        info.setGrdBag(grdflag);

        //出票人信息
        String outNo = response.getChildTextTrim("Rmtr_AcNoInf");
        // The drawer, acceptor and payee blocks below each copy account number, account name,
        // branch number and bank name from the reply's flat response element.
        info.setDrawerAccNo(outNo);
        String bl_rmtr_accNm = response.getChildTextTrim("Bl_Rmtr_AccNm");
        info.setDrawerAccName(bl_rmtr_accNm);
        String outCnaps = response.getChildTextTrim("Rmtr_DepBnk_BrNo");
        info.setDrawerCnapsCode(outCnaps);
        String outBankName = response.getChildTextTrim("Bl_Rmtr_DpBkNm");
        info.setDrawerBankName(outBankName);
        //承兑人
        String acceptNo = response.getChildTextTrim("Acptr_AcNoInf");
        info.setAcceptorAccNo(acceptNo);
        String acceptName = response.getChildTextTrim("Bl_Acptr_AccNm");
        info.setAcceptorAccName(acceptName);
        String acceptBankNo = response.getChildTextTrim("Acptr_DepBnk_BrNo");
        info.setAcceptorCnapsCode(acceptBankNo);
        String acceptBankName = response.getChildTextTrim("Acptr_DpBkNm");
        info.setAcceptorBankName(acceptBankName);
        //收款人
        String payeeNo = response.getChildTextTrim("RcvPymtPs_AccNo");
        info.setPayeeAccNo(payeeNo);
        String payeeName = response.getChildTextTrim("Bl_RcvPymtPs_AccNm");
        info.setPayeeAccName(payeeName);
        String payeeBankNo = response.getChildTextTrim("RPPDBnk_BrNo");
        info.setPayeeCnapsCode(payeeBankNo);
        String payeeBankName = response.getChildTextTrim("Bl_RPPDBnk_Nm");
        info.setPayeeBankName(payeeBankName);
    }
}
