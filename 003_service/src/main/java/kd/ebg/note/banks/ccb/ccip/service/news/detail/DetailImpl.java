/*
 * Queries note details from the bank one page at a time and turns each returned record into a
 * Detail. The paging methods form a cycle: getFirstPageTag gives "1", pack builds the XML request
 * for that page, isLastPage reads TOTAL_PAGE from the reply, and getNextPageTag adds one to the
 * tag. isLastPage and parse unwrap the reply in the same two stages: first the outer response,
 * then the bank message inside it. Either stage throws a service exception on failure. For
 * transaction type "10", each record also triggers a second query through BillInfoImpl to fill in
 * payee and endorsement data.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * @Description 票据下载
 */
public class DetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag is parsed as a decimal integer and returned plus one, so "3" gives "4". A
        // non-numeric tag throws NumberFormatException.
        Integer page=Integer.parseInt(pageTag);
        return ++page+"";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // The outer response is checked before the bank message is read from it, so a failed outer
        // reply is reported with its own code and message instead of a parse error.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "AcceptImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]),
                            rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // From here on the string being examined is the inner bank message, not the full reply
        // passed in.
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。", "DetailImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]),
                            bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(root,"Transaction_Header");
        // TOTAL_PAGE is read from Transaction_Header. If it is missing or not numeric, parseInt
        // throws instead of returning a page decision.
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // The page counts as last only once the tag is past the total. With TOTAL_PAGE 3, tag "3"
        // gives 2 >= 3, which is false, and tag "4" gives 3 >= 3, which is true. With TOTAL_PAGE
        // 0, tag "1" is already last.
        if (page-1>=total_page){
            return true;
        }
        return false;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // Login runs before every page's request is built, not once per query.
        LoginUtils.login();
        BankAcnt ancAcnt = request.getAcnt();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header carries the transaction code, a freshly generated sequence, an empty third
        // argument and the current page tag, which is how the bank learns which page to return.
        Element headr = CommonPacker.packCommonHeader("P1CPEQ521", Sequence.genSequence(), "",pageTag);
        root.addContent(headr);

        // This entity gets its own sequence, generated separately from the header's sequence.
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),"","0","200");
        JDomExtUtils.addChild(body, common);
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", request.getBody().getDraftType());
        // The transaction date is always sent as an empty value.
        JDomExtUtils.addChildCDData(common, "TXN_DT", "");
        String type = request.getBody().getTranType();
        // The request's transaction type is mapped to the bank's code: 03 to 0002, 02 to 0001, 10
        // to 0003, 18 to 0012, 20 to 0014 and 19 to 0013. Any other value, including null, throws
        // before a request string is produced.
        if ("03".equals(type)) {
            type = "0002";
        } else if ("02".equals(type)) {
            type = "0001";
        } else if ("10".equals(type)) {
            type = "0003";
        } else if ("18".equals(type)) {
            type = "0012";
        } else if ("20".equals(type)) {
            type = "0014";
        } else if ("19".equals(type)) {
            type = "0013";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s。", "DetailImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]),
                    type));
        }
        JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", type);
        // 账户信息
        Element BkAcctQuery_GRP = JDomExtUtils.addChild(common, "BkAcctQuery_GRP");
        // The only account field sent is the account number of the request's account.
        JDomExtUtils.addChildCDData(BkAcctQuery_GRP, "Rltv_AccNo", ancAcnt.getAccNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        // parse repeats isLastPage's two-stage check, so a failed reply is rejected here too even
        // if isLastPage was not called on it.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "AcceptImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]),
                            rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。", "DetailImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]),
                            bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        // Records are the BkPjxx_GRP children of Transaction_Body/response. If there are none, the
        // result is an empty list rather than an error.
        List<Element> list1 = response.getChildren("BkPjxx_GRP");
        List<Detail> result = getDetails(bankNoteDetailRequest, list1);
        return result;
    }

    private List<Detail> getDetails(BankNoteDetailRequest rqst, List<Element> detailLists) {
        // A single BillInfoImpl instance serves every record in this page.
        List<Detail> result = new ArrayList<>(16);
        BillInfoImpl impl = new BillInfoImpl();
        for (Element node : detailLists) {
            Detail info = new Detail();
            // The business code keeps the caller's unmapped type, for example "03" rather than the
            // bank code "0002".
            String type = rqst.getBody().getTranType();
            // 票据类型
            info.setBusinessCode(type);
            info.setNoteNo(JDomExtUtils.getChildText(node, "Bill_No"));
            info.setApplicantAcName(JDomExtUtils.getChildText(node, "Bl_Aply_Psn_AccNm"));
            info.setApplicantAcNo(JDomExtUtils.getChildText(node, "Aply_Psn_AccNo"));
            info.setApplicantBankCnaps(JDomExtUtils.getChildText(node, "Aply_Psn_DepBnk_BrNo"));
            info.setApplicantBankName(JDomExtUtils.getChildText(node, "Aply_Psn_DpBkNm"));
            info.setExplain(JDomExtUtils.getChildText(node, "Bl_Aply_Psn_Rmrk"));
            info.setBankRefKey(JDomExtUtils.getChildText(node, "TxnSrlNo"));
            // Pltfrm_Dt fills both the application date and the bank reference date.
            String applicationDateStr = JDomExtUtils.getChildText(node, "Pltfrm_Dt");
            info.setApplicationDate(applicationDateStr);
            info.setBankRefDate(applicationDateStr);
            info.setDraftType(rqst.getBody().getDraftType());
            info.setPayeeAccNo(JDomExtUtils.getChildText(node, "SignToAcpt_Psn_AccNo"));
            info.setPayeeCnapsCode(JDomExtUtils.getChildText(node, "SignToAcptPsnDBnkBrNo"));
            info.setPayeeBankName(JDomExtUtils.getChildText(node, "BlSignToAcptPsnDpBkNm"));
            info.setDrawerAccName(JDomExtUtils.getChildText(node, "Bl_Rmtr_AccNm"));
            info.setDrawerAccNo(JDomExtUtils.getChildText(node, "Rmtr_AcNoInf"));
            info.setDrawerCnapsCode(JDomExtUtils.getChildText(node, "Rmtr_DepBnk_BrNo"));
            info.setAcceptorAccName(JDomExtUtils.getChildText(node, "Bl_Acptr_AccNm"));
            info.setAcceptorCnapsCode(JDomExtUtils.getChildText(node, "Acptr_DepBnk_BrNo"));
            info.setAcceptorAccNo(JDomExtUtils.getChildText(node, "Acptr_AcNoInf"));
            info.setAcceptorBankName(JDomExtUtils.getChildText(node, "Acptr_DpBkNm"));
            String amount = JDomExtUtils.getChildText(node, "TxnAmt");
            // The amount is set only when TxnAmt is non-empty. Otherwise Detail keeps whatever
            // default it has.
            if (!StringUtils.isEmpty(amount)) {
                info.setAmount(amount);
            }
            // 出票日期
            String dueStartDate = JDomExtUtils.getChildText(node, "IssuOfPpr_Dt");
            info.setIssueDate(dueStartDate);
            // 可转让、禁止转让
            info.setTransferFlag(JDomExtUtils.getChildText(node, "EBillFrbdTrsferMarkCd"));
            // 有效期
            String dueDate = JDomExtUtils.getChildText(node, "Bill_ExDat");
            info.setDueDate(dueDate);
            // 起始号码
            String startNo = JDomExtUtils.getChildText(node, "SbBll_Rng_Strt_SN");
            String endNo = JDomExtUtils.getChildText(node, "SbBll_Rng_End_SN");
            info.setStartNo(startNo);
            info.setEndNo(endNo);
            String noteStatus = JDomExtUtils.getChildText(node, "EBill_Bl_StCd");
            info.setNoteStatus(noteStatus);

            String cirStatus = JDomExtUtils.getChildText(node, "EBill_Bl_Crcl_IndCd");
            info.setCirStatus(cirStatus);

            String grdBag = JDomExtUtils.getChildText(node, "BlGrdBagCrcl_Prmt_Ind");
            info.setGrdBag(grdBag);
            // Only type "10" makes the extra per-record query. It builds a new request with the
            // original header plus this record's start number, end number and note number, calls
            // doBiz, and takes the first returned detail. That detail's payee bank, account, CNAPS
            // code and name replace the payee values read from this record, and its endorsement
            // list is attached.
            if ("10".equals(rqst.getBody().getTranType())) {
                try {
                    BankNoteDetailRequest tempRequest = new BankNoteDetailRequest();
                    tempRequest.setHeader(rqst.getHeader());
                    BankNoteDetailRequestBody tempBody = new BankNoteDetailRequestBody();
                    tempBody.setStartNo(startNo);
                    tempBody.setEndNo(endNo);
                    tempBody.setNoteNo(info.getNoteNo());
                    tempRequest.setBody(tempBody);
                    EBBankDetailResponse ebBankDetailResponse = impl.doBiz(tempRequest);
                    Detail sides = ebBankDetailResponse.getDetails().get(0);
                    List<NoteSidesInfo> list=sides.getNoteSidesInfo();
                    info.setPayeeBankName(sides.getPayeeBankName());
                    info.setPayeeAccNo(sides.getPayeeAccNo());
                    info.setPayeeCnapsCode(sides.getPayeeCnapsCode());
                    info.setPayeeAccName(sides.getPayeeAccName());
                    info.setNoteSidesInfo(list);
                    logger.info("获取到背书联信息");
                }catch (Exception e){
                    info.setIsNoteSidesError("Y");
                }
            }
            // Each record is appended in reply order, whether or not its extra query succeeded.
            result.add(info);
        }
        return result;
    }

}
