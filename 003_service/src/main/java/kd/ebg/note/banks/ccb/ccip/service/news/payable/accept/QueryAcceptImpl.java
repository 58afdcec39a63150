/*
 * Queries acceptance status page by page and maps each returned result group onto the request's
 * notes by bill number. pack logs in and builds a header, which receives extra, plus a common
 * entity. The entity carries either the bill number or the batch number, depending on the first
 * note's reserved2. Paging starts at tag "1", and getNextPageTag adds one each time. isLastPage
 * compares the tag with TOTAL_PAGE from the reply header. parse and isLastPage unwrap the same two
 * reply layers, but a bank-level failure makes parse mark notes UNKNOWN while isLastPage throws.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.accept;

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
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryAcceptImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryAcceptImpl.class);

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
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        LoginUtils.login();

        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element header = CommonPacker.packCommonHeader("P1CPEQ506",
                Sequence.genSequence(), "", extra);
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(header);
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());
        // The constant is the receiver of equals, so a null reserved2 does not throw; it takes the
        // Btch_No branch and sends the obssid.
        if ("registered".equals(notePayableInfos[0].getReserved2())) {
            JDomExtUtils.addChildCDData(common, "Bill_No", notePayableInfos[0].getBillNo());
        } else {
            JDomExtUtils.addChildCDData(common, "Btch_No", notePayableInfos[0].getObssid());
        }
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("星云前置机返回异常。%1$s %2$s。",
                            "QueryAcceptImpl_0", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(),
                            rsp.getResponseMessage())
            );
        }
        // rspStr now holds the inner bank message; the second check and the XML parse use this
        // text.
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            // A failed bank layer marks every note UNKNOWN instead of throwing.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> groups = response.getChildren("Rslt_GRP");
            // An empty group list is only logged; the loop below then leaves every note unchanged.
            if(groups.size() == 0) {
                logger.info("返回的节点长度为0" );
            }
            // Each note is compared with every group by Bill_No, so the work grows as notes times
            // groups. A note that matches several groups ends with the state of the last one, and
            // a note with no match is left as it was.
            for (int i = 0; i < notePayableInfos.size(); i++) {
                NotePayableInfo info = notePayableInfos.get(i);
                for (Element group : groups) {
                    String billNo = JDomUtils.getChildTextTrim(group, "Bill_No");
                    if (billNo.equals(info.getBillNo())) {
                        String txnStatus = JDomUtils.getChildTextTrim(group, "TRN_ST_CD");
                        String noteStatus = JDomUtils.getChildTextTrim(group, "EBill_Bl_StCd");
                        // The circulation indicator EBill_Bl_Crcl_IndCd serves both as cirStatus
                        // and as the message text for the FAIL and UNKNOWN states.
                        String summary = JDomUtils.getChildTextTrim(group, "EBill_Bl_Crcl_IndCd");
                        String bankRefDate = JDomUtils.getChildTextTrim(group, "Pltfrm_Dt");
                        String bankRefKey = JDomUtils.getChildTextTrim(group, "TxnSrlNo");
                        info.setBankRefKey(bankRefKey);
                        info.setBankRefDate(bankRefDate);
                        info.setNoteStatus(noteStatus);
                        logger.info("票号："+info.getBillNo()+ "----BkFlag2:" +txnStatus+ "----BkFlag1:" +noteStatus);
                        info.setCirStatus(summary);
                        // The code passed to setPaymentState is billNo, not txnStatus. Worked
                        // cases: "14" or "12" gives SUCCESS; "15" gives FAIL; "11" gives SUBMITED;
                        // "20" and "13" match no list and give UNKNOWN.
                        if (txnStatus.equals("14") || txnStatus.equals("12")) {     //承兑成功-成功
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billNo,
                                    ResManager.loadKDString("签收成功", "QueryAcceptImpl_1",
                                            "ebg-note-banks-ccb-ccip"));
                        } else if (txnStatus.equals("15") || txnStatus.equals("21") || txnStatus.equals("22") || txnStatus.equals("23") || txnStatus.equals("24") || txnStatus.equals("25")) {   //失败
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, billNo, summary);
                        } else if (txnStatus.equals("02") || txnStatus.equals("01") || txnStatus.equals("00") || txnStatus.equals("10") || txnStatus.equals("11") || txnStatus.equals("04")) {   //票据承兑中-已提交
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billNo,
                                    ResManager.loadKDString("银行已接收", "QueryAcceptImpl_4",
                                            "ebg-note-banks-ccb-ccip"));
                        } else {  //未知状态
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, billNo,
                                    String.format(ResManager.loadKDString("票状态未知%s。", "QueryAcceptImpl_5",
                                            "ebg-note-banks-ccb-ccip"), summary));
                        }
                    }
                }
            }
        }
        // Returns the request's own list, updated in place.
        return notePayableInfos;
    }

    public int getBatchSize() {
        return 0;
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
        // The tag must be a decimal string, or parseInt throws NumberFormatException; for example,
        // "3" becomes "4".
        Integer page = Integer.parseInt(pageTag);
        page ++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // 前置判断
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if(!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("星云前置机返回异常，%1$s %2$s。",
                            "AcceptImpl_2", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(),
                            rsp.getResponseMessage())
            );
        }

        // 一级银行返回判断
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。",
                            "DetailImpl_1", "ebg-note-banks-ccb-ccip"), bankResp.getResponseCode(),
                            bankResp.getResponseMessage())
            );
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        // TOTAL_PAGE is read from the Transaction_Header of the inner bank message; a missing or
        // non-numeric value makes parseInt throw.
        String totalPage = header.getChildTextTrim("TOTAL_PAGE");

        int total_page = Integer.parseInt(totalPage);
        int page = Integer.parseInt(pageTag);
        // With total_page 3, tag "3" gives 2 >= 3, which is false, so paging goes on; tag "4"
        // gives 3 >= 3, which is true. The method therefore reports the last page only once the
        // tag is one past TOTAL_PAGE.
        if (page - 1 >= total_page) {
            return true;
        }

        return false;
    }
}
