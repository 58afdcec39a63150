/*
 * Queries the notes held by an account through bank transaction P1CPEQ566, one page at a time, and
 * turns each returned note record into a Detail. pack logs in and builds the request XML for a
 * page tag. parse unwraps the front-end response, checks both status layers and reads the
 * BkPjxx_GRP records. getNextPageTag and isLastPage step through pages using the numeric page tag.
 * For each record it keeps, getDetails runs a second query through BillInfoImpl to fill the payee
 * fields and the note sides.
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

public class HoldImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(HoldImpl.class);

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


    /**
     * Always returns false; in this document the class is reached through
     * NoteDetailPretreateImpl's getHoldClass.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * Paging starts at tag "1"; getNextPageTag and isLastPage both parse the tag as a decimal
     * integer.
     */
    @Override
    public String getFirstPageTag() {
        //P1CPEQ566
        return "1";
    }

    /**
     * Ignores the response and returns the tag plus one, so "1" becomes "2"; a tag that is not an
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Integer page = Integer.parseInt(pageTag);
        Integer integer = page;
        return ++page + "";
    }

    /**
     * Reads the same layered response as parse: a front-end wrapper whose embedded bank message is
     * checked in turn, after which TOTAL_PAGE is read from Transaction_Header.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        //解析报文
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // The wrapper is checked first, and its failure is raised as a service exception carrying
        // its code and message before the inner bank message is read.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("\u91d1\u8776\u524d\u7f6e\u673a\u8fd4\u56de\u5f02\u5e38\uff0c%1$s %2$s\u3002","AcceptImpl_2","ebg-note-banks-ccb-ccip",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        // From here on rspStr holds the bank message taken out of the wrapper, and both the
        // bank-level check and the XML parse read that message.
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("\u67e5\u8be2\u6301\u7968\u7968\u636e\u4fe1\u606f\u94f6\u884c\u8fd4\u56de\u5931\u8d25\u3002%1$s %2$s\u3002","HoldImpl_3","ebg-note-banks-ccb-ccip",new Object[0]),
                    bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }

        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        // TOTAL_PAGE must be present and numeric; if it is missing, getChildTextTrim yields null
        // and parseInt throws.
        String TOTAL_PAGE =response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // The current tag minus one is compared with the total. With TOTAL_PAGE 3, tag "3" gives
        // 2>=3, which is false, and tag "4" gives 3>=3, which is true.
        if (page-1>=total_page){
            return true;
        }else{
            return false;
        }

    }
    //需要分页标志
    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // LoginUtils.login is called on every pack call, before any part of the message is built.
        LoginUtils.login();
        BankAcnt ancAcnt = request.getAcnt();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //公共报文头
        Element headr = CommonPacker.packCommonHeader("P1CPEQ566", Sequence.genSequence(), "", pageTag);
        root.addContent(headr);

        // The entity block takes its own newly generated sequence, separate from the one in the
        // header.
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "100");
        JDomExtUtils.addChild(body, common);
        // The draft type from the request body and the account number are added as CDATA children,
        // with the account placed under BkAcctQuery_GRP.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", request.getBody().getDraftType());
        Element BkAcctQuery_GRP = JDomExtUtils.addChild(common, "BkAcctQuery_GRP");
        JDomExtUtils.addChildCDData(BkAcctQuery_GRP, "Rltv_AccNo", ancAcnt.getAccNo());

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Returns the note records of one page after the same two status checks as isLastPage, raising
     * a service exception if either layer reports failure.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        //解析报文
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("\u91d1\u8776\u524d\u7f6e\u673a\u8fd4\u56de\u5f02\u5e38\uff0c%1$s %2$s\u3002","AcceptImpl_2","ebg-note-banks-ccb-ccip",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("\u67e5\u8be2\u6301\u7968\u636e\u4fe1\u606f\u94f6\u884c\u8fd4\u56de\u5931\u8d25\u3002%1$s %2$s\u3002","HoldImpl_2","ebg-note-banks-ccb-ccip",new Object[0]),
                    bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }

        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        // Each BkPjxx_GRP child of response is one note record; if there are none, the list is
        // empty and parse returns an empty list.
        List<Element> list = response.getChildren("BkPjxx_GRP");
        List<Detail> detailList = getDetails(bankNoteDetailRequest, list);
        return detailList;
    }

    private List<Detail> getDetails(BankNoteDetailRequest rqst, List<Element> detailLists) {
        List<Detail> result = new ArrayList<>(16);
        // One BillInfoImpl instance is reused for the follow-up detail query on every record.
        BillInfoImpl impl = new BillInfoImpl();
        for (Element node : detailLists)
        {
            Detail info = new Detail();

            // The status is set before the filter, but skipped records are never added to result,
            // so this has no effect on them.
            String noteStatus = JDomExtUtils.getChildText(node, "EBill_Bl_StCd");
            info.setNoteStatus(noteStatus);  //票据状态

            if ("CS06".equals(noteStatus)||"CS05".equals(noteStatus)){//删除作废和已结清的票据
                continue;
            }

            info.setNoteNo(JDomExtUtils.getChildText(node, "Bill_No"));  //票据号码

            // The sub-note range bounds are kept in local variables because the follow-up query
            // below sends them again.
            String startNo = JDomExtUtils.getChildText(node, "SbBll_Rng_Strt_SN");  //子票区间起
            String endNo = JDomExtUtils.getChildText(node, "SbBll_Rng_End_SN");      //子票区间止
            info.setStartNo(startNo);
            info.setEndNo(endNo);

            String type = JDomExtUtils.getChildText(node, "ExgBill_Plc_Bl_CtCd"); //票据类型
            info.setDraftType(type);

            String exgBill_plc_bl_amt = JDomExtUtils.getChildText(node, "ExgBill_Plc_Bl_Amt"); //票据金额
            info.setAmount(exgBill_plc_bl_amt);

            String dueStartDate = JDomExtUtils.getChildText(node, "IssuOfPpr_Dt"); //出票日期
            info.setIssueDate(dueStartDate);

            String EBillFrbdTrsferMarkCd = JDomExtUtils.getChildText(node, "EBillFrbdTrsferMarkCd"); //可转让标志
            info.setTransferFlag(EBillFrbdTrsferMarkCd);  // 是否可转让

            String dueDate = JDomExtUtils.getChildText(node, "Bill_ExDat"); //到期日期
            info.setDueDate(dueDate);

            String cirStatus = JDomExtUtils.getChildText(node, "EBill_Bl_Crcl_IndCd"); //流通状态
            info.setCirStatus(cirStatus);

            String grdBag = JDomExtUtils.getChildText(node, "BlGrdBagCrcl_Prmt_Ind");
            info.setGrdBag(grdBag);   //是否允许全国流通

            String Bl_Rmtr_AccNm = JDomExtUtils.getChildText(node, "Bl_Rmtr_AccNm"); //出票人
            info.setDrawerAccName(Bl_Rmtr_AccNm);

            String Rmtr_AcNoInf = JDomExtUtils.getChildText(node, "Rmtr_AcNoInf"); //出票人账号
            info.setDrawerAccNo(Rmtr_AcNoInf);

            String Rmtr_DepBnk_BrNo = JDomExtUtils.getChildText(node, "Rmtr_DepBnk_BrNo"); //出票人开户行联行号
            info.setDrawerCnapsCode(Rmtr_DepBnk_BrNo);

            String Bl_Rmtr_DpBkNm = JDomExtUtils.getChildText(node, "Bl_Rmtr_DpBkNm");  //出票人开户行名称
            info.setDrawerBankName(Bl_Rmtr_DpBkNm);

            String Bl_Acptr_AccNm = JDomExtUtils.getChildText(node, "Bl_Acptr_AccNm"); //承兑人户名
            info.setAcceptorAccName(Bl_Acptr_AccNm);

            String Acptr_DepBnk_BrNo = JDomExtUtils.getChildText(node, "Acptr_DepBnk_BrNo"); //承兑人开户行联行号
            info.setAcceptorCnapsCode(Acptr_DepBnk_BrNo);

            String Acptr_AcNoInf = JDomExtUtils.getChildText(node, "Acptr_AcNoInf"); //承兑人账号
            info.setAcceptorAccNo(Acptr_AcNoInf);

            String Acptr_DpBkNm = JDomExtUtils.getChildText(node, "Acptr_DpBkNm"); //承兑人开户行名称
            info.setAcceptorBankName(Acptr_DpBkNm);

            String Bl_BillHldr_AccNm = JDomExtUtils.getChildText(node, "Bl_BillHldr_AccNm"); //持票人或现票人户名
            info.setPreHolderName(Bl_BillHldr_AccNm);

            String BillHldr_AcNoInf = JDomExtUtils.getChildText(node, "BillHldr_AcNoInf"); //持票人或现票人账号
            info.setHolderAccNo(BillHldr_AcNoInf);

            String BillHldr_DepBnk_BrNo = JDomExtUtils.getChildText(node, "BillHldr_DepBnk_BrNo");//持票人或现票人开户行联行号
            info.setHolderCnapsCode(BillHldr_DepBnk_BrNo);

            String Bl_BillHldr_DpBkNm = JDomExtUtils.getChildText(node, "Bl_BillHldr_DpBkNm");//持票人或现票人开户行名称
            info.setHolderBankName(Bl_BillHldr_DpBkNm);

            String Bl_Aply_Psn_AccNm = JDomExtUtils.getChildText(node, "Bl_Aply_Psn_AccNm");//申请人户名
            info.setApplicantAcName(Bl_Aply_Psn_AccNm);

            String Aply_Psn_AccNo = JDomExtUtils.getChildText(node, "Aply_Psn_AccNo");//申请人账号
            info.setApplicantAcNo(Aply_Psn_AccNo);

            String Aply_Psn_DepBnk_BrNo = JDomExtUtils.getChildText(node, "Aply_Psn_DepBnk_BrNo"); //申请人开户行联行号
            info.setApplicantBankCnaps(Aply_Psn_DepBnk_BrNo);

            String Aply_Psn_DpBkNm = JDomExtUtils.getChildText(node, "Aply_Psn_DpBkNm"); //申请人开户行名称
            info.setApplicantBankName(Aply_Psn_DpBkNm);

            // These payee values from the list record survive only if the follow-up query fails;
            // on success they are overwritten below.
            String Bl_RcvPymtPs_AccNm = JDomExtUtils.getChildText(node, "Bl_RcvPymtPs_AccNm");//收款人户名
            info.setPayeeAccName(Bl_RcvPymtPs_AccNm);

            String RcvPymtPs_AccNo = JDomExtUtils.getChildText(node, "RcvPymtPs_AccNo");//收款人账号
            info.setPayeeAccNo(RcvPymtPs_AccNo);

            String RPPDBnk_BrNo = JDomExtUtils.getChildText(node, "RPPDBnk_BrNo");//收款人或付款行行号
            info.setPayeeCnapsCode(RPPDBnk_BrNo);

            String Bl_RPPDBnk_Nm = JDomExtUtils.getChildText(node, "Bl_RPPDBnk_Nm");//收款人或付款行名称
            info.setPayeeBankName(Bl_RPPDBnk_Nm);

            //拆分明细
            try {
                // The follow-up request takes its header from rqst, sets the sub-business type to
                // "info", and identifies the note by its number and sub-note range.
                BankNoteDetailRequest tempRequest = new BankNoteDetailRequest();
                tempRequest.setHeader(rqst.getHeader());
                tempRequest.getHeader().setSubBizType("info");
                BankNoteDetailRequestBody tempBody = new BankNoteDetailRequestBody();
                tempBody.setStartNo(startNo);
                tempBody.setEndNo(endNo);
                tempBody.setNoteNo(info.getNoteNo());
                tempRequest.setBody(tempBody);
                EBBankDetailResponse ebBankDetailResponse = impl.doBiz(tempRequest);
                // Only the first returned Detail is used; an empty details list throws here and
                // ends up in the catch.
                Detail infonew = ebBankDetailResponse.getDetails().get(0);
                info.setPayeeAccName(infonew.getPayeeAccName());
                info.setPayeeAccNo(infonew.getPayeeAccNo());
                info.setPayeeCnapsCode(infonew.getPayeeCnapsCode());
                info.setPayeeBankName(infonew.getPayeeBankName());
                // The note sides come from that same first Detail and replace whatever info held.
                List<NoteSidesInfo> list = ebBankDetailResponse.getDetails().get(0).getNoteSidesInfo();
                info.setNoteSidesInfo(list);
            } catch (Exception e) {
                info.setIsNoteSidesError("Y");
            }

            result.add(info);
        }

        return result;
    }

}
