/*
 * Builds and reads bank messages that query the receipt status of payable notes, and pages through
 * the results. pack logs in first, then builds a Transaction XML request from the first note in
 * the batch. parse unwraps the front-end reply and then the bank reply, and matches each returned
 * bill group to the request's notes by bill number to set each note's payment state. The paging
 * methods start at page tag "1" and add one each time until isLastPage compares the tag with the
 * TOTAL_PAGE value in the reply header.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.receive;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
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

public class QueryReceiveImpl extends AbstractQueryNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveImpl.class);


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
    public String pack(BankNotePayableRequest bankRequest, String calldata) {
        // Login runs before anything is packed, so each request is sent after a login call.
        LoginUtils.login();

        // Only index 0 is read below, so the request must carry at least one note; an empty array
        // fails with an index error.
        NotePayableInfo[] notePayableInfos = bankRequest.getNotePayableInfosAsArray();

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // The header gets its own generated sequence, and field006 below takes another one from a
        // separate call.
        Element headr = CommonPacker.packCommonHeader("P1CPEQ510", Sequence.genSequence(), "", calldata);
        String field006 = Sequence.genSequence();
        String field053 = "";
        String field011 = "200";

        // The query fields below are added as children of this common element, not directly under
        // Transaction_Body.
        Element common = PackerUtil.packComEntity(field006, field053, "0", field011);
        JDomUtils.addChild(body, common);

        //将标头放在root节点上
        root.addContent(headr);

        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());//票据介质种类代号--E电票
        // The start and end dates both come from the same insert time, so the query covers a
        // single day.
        JDomExtUtils.addChildCDData(common, "Enqr_StDt", LocalDateUtil.formatDate(notePayableInfos[0].getInsertTime()));//查询开始日期
        JDomExtUtils.addChildCDData(common, "QRY_END_DT", LocalDateUtil.formatDate(notePayableInfos[0].getInsertTime()));//查询止日
        JDomExtUtils.addChildCDData(common, "Btch_No", notePayableInfos[0].getObssid()); //交易流水号

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest tBankRequest, String resultXml) {
        // The request's own list is changed in place and returned, so notes with no matching group
        // keep whatever state they already had.
        List<NotePayableInfo> notePayableInfos = tBankRequest.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(resultXml);

        // A front-end failure throws at once and no note state is changed.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。", "QueryReceiveImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        //2、解析报文，拿到结果
        resultXml = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(resultXml);
        // A bank-level failure marks every note UNKNOWN with the bank's code and message, and the
        // body is not parsed.
        if (!bankResp.isSuccess()) {

            EBGNotePayableUtils.setPaymentState(notePayableInfos,
                    PaymentState.UNKNOWN,
                    bankResp.getResponseCode(),
                    bankResp.getResponseMessage());
        } else {

            //3、解析报文
            Element root = JDomExtUtils.string2Root(resultXml, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");

            // JDOM returns an empty list when there is no such child, so with no groups the loop
            // below sets nothing and only the log line shows it.
            List<Element> lists = response.getChildren("BkPjxx_GRP");
            if (lists.size() == 0) {
                logger.info("返回的节点长度为0");
            }

            List<String> noteIds = new ArrayList<>(1);
            // Each note is checked against every returned group; if several different groups match
            // one note, each overwrites the fields below and the last one wins.
            for (int i = 0; i < notePayableInfos.size(); ++i) {
                NotePayableInfo info = notePayableInfos.get(i);
                //遍历
                for (Element list : lists) {
                    //取出票据信息
                    //Bill_No 票据号码
                    String BkListNo1 = JDomUtils.getChildTextTrim(list, "Bill_No");
                    //SbBll_Rng_Strt_SN 子票区间起始序号
                    String startNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                    //SbBll_Rng_End_SN 子票区间结束序号
                    String endNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                    //SignToAcpt_Psn_AccNo 收款人账号
                    String SignToAcpt_Psn_AccNo = JDomUtils.getChildTextTrim(list, "SignToAcpt_Psn_AccNo");
                    // The key joins bill number, sub-note range start and end, and payee account,
                    // for example "A_1_100_X" for bill A, range 1 to 100, account X.
                    String seqNum = BkListNo1 + "_" + startNo + "_" + endNo + "_" + SignToAcpt_Psn_AccNo;
                    // noteIds is shared across all notes, so a group already used by one note is
                    // skipped for every later one.
                    if (noteIds.size() > 0 && noteIds.contains(seqNum)) {
                        continue;
                    }
                    // The key is only stored after the bill number matches, so groups that belong
                    // to other bills never enter noteIds.
                    if (!BkListNo1.equals(info.getBillNo())) {
                        continue;
                    }
                    noteIds.add(seqNum);

                    String BkFlag2 = JDomUtils.getChildTextTrim(list, "TRN_ST_CD"); //TRN_ST_CD		交易处理状态
                    String BkFlag1 = JDomUtils.getChildTextTrim(list, "EBill_Bl_StCd"); //EBill_Bl_StCd		票据状态代码
                    String BkSumry = JDomUtils.getChildTextTrim(list, "EBill_Bl_Crcl_IndCd");//EBill_Bl_Crcl_IndCd		电子票据流通标识


                    logger.info("票号：" + info.getBillNo() + "----BkFlag2:" + BkFlag2 + "----BkFlag1:" + BkFlag1);
                    //银行参考号使用交易日期和交易流水号
                    String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt"); // Pltfrm_Dt	    交易日期
                    String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo"); // TxnSrlNo	    交易流水号

                    // The reference key and date are set before the status branch, so they are
                    // stored whatever state the note ends in.
                    info.setBankRefKey(bankRefKey);
                    info.setBankRefDate(bankRefDate);

                    info.setCirStatus(BkSumry); //  设置电子票据流通标识
                    info.setNoteStatus(BkFlag1); // 票据状态代码

                    //4、判断该请求处理成功还是失败
                    if (BkFlag2.equals("14")) {
                        //成功
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, BkListNo1, ResManager.loadKDString("签收成功", "QueryReceiveImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]));

                    } else if (BkFlag2.equals("04")) {
                        //处理中，待签收
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, String.format(ResManager.loadKDString("%1$s待签收", "QueryReceiveImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                    } else if (BkFlag2.equals("20") || BkFlag2.equals("21") || BkFlag2.equals("22")
                            || BkFlag2.equals("23") || BkFlag2.equals("24") || BkFlag2.equals("25")) {
                        //票据交易为失败，附加失败原因为BkSumry
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, BkSumry);

                        info.setNoteStatus(BkFlag1);
                    } else if (BkFlag2.equals("15")) {
                        //签收方驳回处理为失败
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, BkListNo1, ResManager.loadKDString("签收方驳回", "QueryReceiveImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]));
                    } else if (BkFlag2.equals("02") || BkFlag2.equals("01") || BkFlag2.equals("00") || BkFlag2.equals("10")) {
                        //处理中，银行已接收
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryReceiveImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                    } else {
                        //状态未知
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkListNo1, String.format(ResManager.loadKDString("提示收票状态未知%s。", "QueryReceiveImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                    }
                }
            }

        }
        return notePayableInfos;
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

    /**
     * The tag is read as a decimal integer and raised by one, so "1" gives "2"; a tag that is not
     * numeric throws NumberFormatException.
     */
    @Override
    public String getNextPageTag(String calldata, String oldPageTag) {

        Integer page = Integer.parseInt(oldPageTag);
        return ++page + "";
    }

    @Override
    public boolean isLastPage(String resData, String currentPageTag) {
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(resData);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format( ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。","AcceptImpl_2" ,"ebg-note-banks-ccb-ccip" , new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        //2、解析报文，拿到结果
        resData = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(resData);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format( ResManager.loadKDString("银行返回失败。%1$s %2$s。","DetailImpl_1" ,"ebg-note-banks-ccb-ccip" , new Object[0]),
                    bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(resData, RequestContextUtils.getCharset());

        //3、拆包
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(currentPageTag);
        // With TOTAL_PAGE 3, tag "3" gives 2 >= 3, which is false, and tag "4" gives 3 >= 3, which
        // is true; with TOTAL_PAGE 0, tag "1" already counts as last.
        if ((page - 1) >= total_page) {
            return true;
        }
        return false;
    }
}
