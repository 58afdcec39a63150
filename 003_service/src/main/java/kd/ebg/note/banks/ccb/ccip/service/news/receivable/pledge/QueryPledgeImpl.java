/*
 * Builds a paged bank query with transaction code P1CPEQ514 and reads the replies back into the
 * receivable notes of the request. pack logs in, then fills an XML "Transaction" with a header and
 * a body entity, taking the query fields from the first note only. parse first unwraps the
 * front-machine envelope, then the embedded bank message. It matches each returned row to the
 * request's notes by bill number, bank serial, amount and payee account, and hands matched rows to
 * ParserUtil.parse4Endorse. Page tags are decimal strings starting at "1", and isLastPage compares
 * the current tag with TOTAL_PAGE in the bank header.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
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

/**
 * Every descriptive getter returns null and match returns false for every input, so this class
 * supplies only packing, parsing and paging.
 */
public class QueryPledgeImpl extends AbstractQueryNoteReceivableImpl {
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
        // Login runs on every call to pack, before any part of the message is built.
        LoginUtils.login();
        // Only element 0 of this array feeds the query fields; an empty array makes the index
        // below throw ArrayIndexOutOfBoundsException.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        //JDom根节点
        Element root = new Element("Transaction");
        //创建报文体
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //获取前置外联头文件
        Element headr = CommonPacker.packCommonHeader("P1CPEQ514"
                 , Sequence.genSequence()
                , ""
                , serialNo);
        //组装报文体内容
        Element common = PackerUtil.packComEntity(Sequence.genSequence()
                , ""
                , "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(headr);

        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", receivableInfos[0].getDraftType());
        // Start and end date both come from the same submit-success time, so the query covers that
        // single formatted date.
        JDomExtUtils.addChildCDData(common, "Enqr_StDt", LocalDateUtil.formatDate(receivableInfos[0].getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common, "QRY_END_DT", LocalDateUtil.formatDate(receivableInfos[0].getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common, "Btch_No", receivableInfos[0].getObssid());
        // The request charset used here is also the one parse and isLastPage use to read replies
        // back.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        // Notes are updated in place in the request's own list, and that same list is returned.
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        //解析前置机返回的报文
        CCBHCBankResponse frontResponse = CommonParser.getFrontResponse(rsp);
        // A front-machine failure aborts with an exception. A bank-level failure instead marks
        // every note UNKNOWN with the bank's code and message and returns them.
        if (!frontResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。", "QueryPledgeImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), frontResponse.getResponseCode(), frontResponse.getResponseMessage()));
        }
        // From here on rsp holds the inner bank message, not the front-machine envelope.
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
            // Result rows are the BkPjxx_GRP children of Transaction_Body/response.
            List<Element> lists = response.getChildren("BkPjxx_GRP");
            // Every note is compared with every row. If several rows match one note, each calls
            // parse4Endorse in document order, so the last one's values remain.
            for(NoteReceivableInfo info : receivableInfos){
                for (Element list : lists) {
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "Bill_No");
                    String SignToAcpt_Psn_AccNo = JDomUtils.getChildTextTrim(list, "SignToAcpt_Psn_AccNo");
                    String Txn_SN = JDomUtils.getChildTextTrim(list, "Txn_SN");
                    String TxnAmt = JDomUtils.getChildTextTrim(list, "TxnAmt");
                    // The amount is parsed for every row before the match test, so a row whose
                    // TxnAmt is not a valid decimal makes BigDecimal throw NumberFormatException
                    // and ends parse.
                    BigDecimal decimalTxnAmt = new BigDecimal(TxnAmt);

                    // compareTo ignores scale, so a row amount of "100.0" matches a note amount of
                    // 100.00. All four fields must agree.
                    if (BkListNo1.equals(info.getBillNo()) && info.getBankSerialNo().equals(Txn_SN) &&
                            info.getAmount().compareTo(decimalTxnAmt) == 0 &&
                            info.getPayeeAccNo().equals(SignToAcpt_Psn_AccNo)) {
                        // Notes that no row matches leave this method with their state unchanged.
                        ParserUtil.parse4Endorse(info, list);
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
        // The next tag is the current one plus one, for example "1" to "2"; the response text is
        // not consulted.
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        // Both envelope layers are checked again here. Unlike parse, a bank-level failure throws
        // instead of marking notes.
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
        // TOTAL_PAGE is read from Transaction_Header of the inner bank message, not from the body.
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // The tag counts as last only once it exceeds the total by at least one. With TOTAL_PAGE
        // "2", tag "2" gives 1 >= 2, false, and tag "3" gives 2 >= 2, true.
        if (page - 1 >= total_page) {
            return true;
        }
        return false;
    }
}
