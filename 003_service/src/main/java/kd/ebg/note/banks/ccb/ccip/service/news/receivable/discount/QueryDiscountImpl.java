/*
 * Queries the bank for the status of discount requests and folds the replies back into the
 * request's receivable records. pack logs in, then builds a P1CPEQ518 request whose draft type and
 * batch number come from the first record only. The paging hooks start at page 1 and advance the
 * tag by one each time. isLastPage ends paging by comparing the tag with TOTAL_PAGE from the reply
 * header. parse unwraps the front-end and bank envelopes, matches each record against every
 * returned result group, and lets ParserUtil.parseData4One copy status onto the matches.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.ParserUtil;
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

public class QueryDiscountImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDiscountImpl.class);

    public QueryDiscountImpl() {
    }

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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String channel) {

        // Login runs on every call to pack, before anything is built.
        LoginUtils.login();

        // At least one record is required; reading index 0 of an empty array throws
        // ArrayIndexOutOfBoundsException.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();

        Element root = new Element("Transaction");

        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // The header and the common entity each draw their own Sequence.genSequence value.
        Element headr = CommonPacker.packCommonHeader("P1CPEQ518", Sequence.genSequence(), "", channel);

        Element common = PackerUtil.packComEntity(Sequence.genSequence(),  "", "0", "200");

        JDomUtils.addChild(body, common);


        // addContent appends, so the header follows Transaction_Body in the serialized output.
        root.addContent(headr);

        // Draft type and batch number are read from the first record only; the other records in
        // the array do not shape the request.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType());
        //批次号
        JDomExtUtils.addChildCDData(common, "Btch_No", receivableInfos[0].getObssid());

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }



    /**
     * Returns the request's own list, with matched records updated in place; records with no
     * matching group keep their prior state.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {

        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        //处理返回结果,是否成功获取返回信息
        CCBHCBankResponse frontResponse = CommonParser.getFrontResponse(rsp);
        // A failed front-end reply aborts with a service exception, whereas a failed bank reply
        // below only marks every record UNKNOWN and still returns the list.
        if (!frontResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。",
                    "QueryDiscountImpl_0", "ebg-note-banks-ccb-ccip",
                    new Object[0]),frontResponse.getResponseCode(), frontResponse.getResponseMessage()));
        }
        // From here rsp holds the bank message inside the front-end envelope, which both the bank
        // check and the XML parse read.
        rsp = frontResponse.getBankMsg();

        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {

            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");

            // Result groups of this reply; an empty list leaves every record untouched.
            List<Element> lists = response.getChildren("Rslt_GRP");

            for (NoteReceivableInfo info : receivableInfos) {

                for (Element list : lists) {

                    String billNo = JDomUtils.getChildTextTrim(list, "Bill_No");
                    String Txn_SN = JDomUtils.getChildTextTrim(list,"Txn_SN");
                    String txnAmt = JDomUtils.getChildTextTrim(list,"TxnAmt");
                    String SignToAcpt_Psn_AccNo = JDomUtils.getChildTextTrim(list,"SignToAcpt_Psn_AccNo");

                    // Parsed for every group before the match test, so a blank or non-numeric
                    // TxnAmt throws NumberFormatException and stops the whole parse.
                    BigDecimal decimalTxnAmt = new BigDecimal(txnAmt);


                    // All four fields must agree. compareTo ignores scale, so an amount of 100.5
                    // matches a TxnAmt of 100.50. If several groups match one record, the last one
                    // wins because each match overwrites the same fields.
                    if (billNo.equals(info.getBillNo()) //票号一致
                            && info.getBankSerialNo().equals(Txn_SN)
                            && info.getAmount().compareTo(decimalTxnAmt) == 0 //金额
                            && info.getPayeeAccNo().equals(SignToAcpt_Psn_AccNo)){//被背书人账号
                        ParserUtil.parseData4One(info, list);
                    }

                }
            }

        }

        return receivableInfos;
    }


    /**
     * 规定一次查询的条目数
     *
     * @return
     */
    public int getBatchSize() {
        return 0;
    }

    /**
     * 是否需要分页
     *
     * @return
     */
    public boolean isNeedPage() {
        return true;
    }

    /**
     * 获取第一页标识
     *
     * @return
     */
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Ignores the reply and adds one to the tag, so 1 becomes 2; a non-numeric tag throws
     * NumberFormatException.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        Integer page = Integer.parseInt(pageTag);
        Integer previousPage=page;
        page++;
        return page + "";
    }

    /**
     * 是否是最后一页。
     *
     * @param rspStr
     * @param pageTag
     * @return
     */
    public boolean isLastPage(String rspStr, String pageTag) {

        // Repeats the envelope checks of parse, but here a bank failure also throws, so paging
        // stops with an error instead of marking records UNKNOWN.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。",
                            "AcceptImpl_2", "ebg-note-banks-ccb-ccip",
                            new Object[0]),rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();

        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。",
                            "DetailImpl_1", "ebg-note-banks-ccb-ccip",
                            new Object[0]),bankResp.getResponseCode(),bankResp.getResponseMessage()));
        }

        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // TOTAL_PAGE is read from Transaction_Header, not from the body response element that
        // parse reads.
        Element response = JDomExtUtils.getChildElement(root,"Transaction_Header");
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");

        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // True once the tag minus one reaches the total. With TOTAL_PAGE 3, tag 4 gives 3 >= 3 and
        // ends paging, while tag 3 gives 2 >= 3 and continues.
        if (page-1 >= total_page){
            return true;
        }

        return false;
    }

}
