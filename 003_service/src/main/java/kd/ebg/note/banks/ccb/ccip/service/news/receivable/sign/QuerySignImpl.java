/*
 * Sends a paged bank query with transaction code P1CPEQ522 and writes the returned sign results
 * onto the request's receivable notes. pack logs in and builds an XML "Transaction" from the first
 * note. It maps that note's operation code to a four-digit answer type and rejects unsupported
 * codes before any body field is added. parse unwraps the front-machine envelope and then the bank
 * message. Rows are matched to notes by bill number, and by sub-range bounds when the note's
 * grdBag is "1". It copies reference key, date and status fields, then sets SUCCESS, FAIL or
 * UNKNOWN from the row's result code. Paging works as tags counting up from "1", checked against
 * TOTAL_PAGE in the bank header.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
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
 * The descriptive getters return null and match returns false for every input, so only packing,
 * parsing and paging carry behaviour.
 */
public class QuerySignImpl extends AbstractQueryNoteReceivableImpl {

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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String serialNo) {
        // Only element 0 supplies the query fields; an empty array throws
        // ArrayIndexOutOfBoundsException at the first index below.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();

        // Login happens after reading the notes but still before any message element is built.
        LoginUtils.login();
        //JDom根节点
        Element root = new Element("Transaction");
        //创建报文体
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //获取前置外联头文件
        Element headr = CommonPacker.packCommonHeader("P1CPEQ522"
                , Sequence.genSequence()
                , ""
                , serialNo);
        //组装报文体内容
        Element common = PackerUtil.packComEntity(Sequence.genSequence()
                , ""
                , "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);
        // The operation code is mapped as "10" to "0003", "03" to "0002", "02" to "0001" and "20"
        // to "0014". Any other value, including null, reaches the final branch and throws, with
        // the raw code shown in the message.
        String code = receivableInfos[0].getOperationCode();
        if("10".equals(code)){
            code = "0003";
        }else if("03".equals(code)){
            code = "0002";
        }else if("02".equals(code)){
            code = "0001";
        }else if("20".equals(code)){
            code = "0014";
        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持签收类型：%s。","SigninImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), code));
        }

        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType()); //票据种类
        JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", code);
        JDomExtUtils.addChildCDData(common, "Btch_No", receivableInfos[0].getObssid()); //批次号

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        // The request's own list is updated in place and returned.
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        //解析前置机返回的报文
        CCBHCBankResponse frontResponse = CommonParser.getFrontResponse(rsp);
        // A front-machine failure throws. A bank-level failure below only marks every note UNKNOWN
        // with the bank's code and message.
        if (!frontResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。", "QueryPledgeImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), frontResponse.getResponseCode(), frontResponse.getResponseMessage()));
        }
        rsp = frontResponse.getBankMsg();
        //解析银行返回的报文
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());

            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body,"response");
            // Rows are the BkPjxx_GRP children of Transaction_Body/response in the inner bank
            // message.
            List<Element> lists = response.getChildren("BkPjxx_GRP");
            // Each note is compared with every row, so when several rows match one note, the
            // fields and state from the last row in document order remain.
            for(NoteReceivableInfo info : receivableInfos){
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "Bill_No");

                    String startNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                    String endNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                    // checkNoteNoAndRng skips rows whose Bill_No is empty, and also bag notes
                    // whose row lacks either range bound.
                    if (checkNoteNoAndRng(info, BkListNo1, startNo, endNo)) {
                        String Rslt_Tpcd = JDomUtils.getChildTextTrim(list, "Txn_Rslt_TpCd");
                        String BkFlag1 = JDomUtils.getChildTextTrim(list, "EBill_Bl_StCd");
                        String BkSumry = JDomUtils.getChildTextTrim(list, "EBill_Bl_Crcl_IndCd");
                        /**
                         * 金融云返回字段说明
                         * SignToAcpt_Dt 签收日期
                         */
                        String bankRefDate = JDomUtils.getChildTextTrim(list, "SignToAcpt_Dt");

                        // The reference key, date and both status fields are copied before the
                        // result code is examined, so they are set even when the state ends up
                        // UNKNOWN.
                        String bankRefKey = JDomUtils.getChildTextTrim(list, "Pltfrm_Txn_Tms");
                        info.setBankRefKey(bankRefKey);
                        info.setBankRefDate(bankRefDate);
                        // EBill_Bl_Crcl_IndCd becomes the circulation status and is also reused as
                        // the message text for FAIL and UNKNOWN outcomes.
                        info.setCirStatus(BkSumry);
                        info.setNoteStatus(BkFlag1);
                        // Result code "0002" gives SUCCESS with the fixed text "sign success", and
                        // "0001" gives FAIL. Any other code falls through to the transaction
                        // status check.
                        if (Rslt_Tpcd.equals("0002")) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1,
                                    "sign success");
                        } else if (Rslt_Tpcd.equals("0001")) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);
                        }else{
                            // Only a TRN_ST_CD of "17" turns an unrecognised result code into
                            // SUCCESS; every other value leaves the note UNKNOWN.
                            String trn_st_cd = JDomExtUtils.getChildTextTrim(list, "TRN_ST_CD");
                            //处理待处理(17)单据
                            if("17".equals(trn_st_cd)){
                                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, BkSumry);
                            }else{
                                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, BkSumry);
                            }
                        }
                    }
                }
            }

        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Matching needs a non-empty row bill number. When grdBag is anything but "1", including null,
     * the bill number alone decides. For "1", both range bounds must be non-empty and the bill
     * number, start and end must all equal the note's. For example, grdBag "1" with an equal bill
     * number but an empty end bound returns false.
     */
    public boolean checkNoteNoAndRng(NoteReceivableInfo info, String billNo, String startNo, String endNo) {
        String grdBag = info.getGrdBag();
        if (StringUtils.isEmpty(billNo)) {
            return false;
        }
        if(!"1".equals(grdBag)) {
            return billNo.equals(info.getBillNo());
        }else{ //bag
            if(!StringUtils.isEmpty(startNo) && !StringUtils.isEmpty(endNo) ){
                return billNo.equals(info.getBillNo()) && startNo.equals(info.getStartNo()) && endNo.equals(info.getEndNo());
            }
            return  false ;
        }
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
        // Returns the current tag plus one as a string, for example "4" to "5", without reading
        // the response.
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        // Both envelope layers are validated again; a bank failure here throws rather than marking
        // notes.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "AcceptImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。", "DetailImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // TOTAL_PAGE is read from the header of the inner bank message.
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // Last page holds once the tag exceeds the total by at least one. With a total of 3, tag
        // "3" gives 2 >= 3, false, and tag "4" gives 3 >= 3, true.
        if (page - 1 >= total_page) {
            return true;
        }
        return false;
    }
}
