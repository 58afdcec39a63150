/*
 * Queries the bank with transaction P1CPEQ504 and updates payable notes from the paged XML result.
 * pack builds the query from the first note's batch number and draft type. parse unwraps the
 * front-end response and then the bank message, matches each returned Rslt_GRP to a note and
 * copies its range, reference, status and bill number onto that note. Notes in the success status
 * set are then passed to a QueryAcceptImpl run. The paging hooks count pages from "1" until
 * isLastPage sees the page tag pass TOTAL_PAGE.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.register;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.QueryAcceptImpl;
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

/**
 * The pack/parse pair and the paging hooks below share one response layout: a front-end wrapper
 * holding a bank message whose header carries TOTAL_PAGE and whose body carries the result groups.
 */
public class QueryRegisterImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }


    @Override
    public String getBizCode() {
        // The same code is also written into the request header in pack, so the two literals must
        // be changed together.
        return "P1CPEQ504";
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票同步", "QueryRegisterImpl_0", "ebg-note-banks-ccb-ccip");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String opCode) {
        // Login runs on every pack call, before any part of the message is built.
        LoginUtils.login();
        // Only element 0 of this array is read, so an empty request fails with an
        // index-out-of-bounds error rather than sending an empty query.
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();
        bankNotePayableRequest.getNotePayableInfosAsArray();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEQ504", Sequence.genSequence(), "", opCode);
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomExtUtils.addChild(body, common);
        root.addContent(headr);
        // The query carries only the first note's batch number and draft type, so parse sees
        // result groups for that single query.
        JDomExtUtils.addChildCDData(common, "Btch_No", notePayableInfos[0].getObssid());
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // The response has two layers, and each is checked for success before the next is read.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "QueryRegisterImpl_1", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            // A bank-level failure does not throw here. It marks every note in the request UNKNOWN
            // with the bank's code and message, whereas isLastPage throws for the same case.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> list = response.getChildren("Rslt_GRP");
            // With no result groups the inner loop never runs, and the notes are returned exactly
            // as received.
            if(list.size()==0){
                logger.info("返回的节点长度为0");
            }
            // Each note is compared with every result group. If several groups match one note, the
            // last match's values overwrite the earlier ones.
            for (int i = 0; i < notePayableInfos.size(); i++) {
                NotePayableInfo info = notePayableInfos.get(i);
                for (Element element : list) {
                    String BkListNo1 = element.getChildTextTrim("Bill_No");
                    String BkListNo5 = element.getChildTextTrim("Bl_Acpt_Agrm_Bl_No");
                    String status = element.getChildTextTrim("TRN_ST_CD");//应答状态
                    String BkFlag1 = element.getChildTextTrim("EBill_Bl_StCd");// 票据状态
                    String startNo = element.getChildTextTrim("SbBll_Rng_Strt_SN");//区间开始号码
                    String endNo = element.getChildTextTrim("SbBll_Rng_End_SN");//区间结束号码
                    String bankRefDate = element.getChildTextTrim("Pltfrm_Dt");//平台日期
                    String bankRefKey = element.getChildTextTrim("TxnSrlNo");//平台流水号
                    String cirStatus = element.getChildTextTrim("EBill_Bl_Crcl_IndCd");//票据流转状态
                    String acptr_depBnk_brNo = element.getChildTextTrim("Acptr_DepBnk_BrNo");//开户行联行号
                    logger.info("获取到的数据出票人号码："+BkListNo5+"原票号："+info.getBillNo()+"电子票据号码"+BkListNo1);
                    // Draft type AC01 matches on the note's bill number against either returned
                    // number. Any other draft type matches on payee account plus amount instead.
                    if ("AC01".equals(info.getDraftType())) {
                        if (info.getBillNo().equals(BkListNo5) || info.getBillNo().equals(BkListNo1)) {
                            info.setStartNo(startNo);
                            info.setEndNo(endNo);
                            info.setBankRefKey(bankRefKey);
                            info.setBankRefDate(bankRefDate);
                            info.setNoteStatus(BkFlag1);
                            info.setCirStatus(cirStatus);
                            // The bank's Bill_No replaces the local bill number unless it equals
                            // this fixed zero string. Later groups in the loop then compare
                            // against the replaced number.
                            if(!"000000000000000000000000000000".equals(BkListNo1)){
                                info.setBillNo(BkListNo1);
                            }
                            info.setAcceptorBankCnaps(acptr_depBnk_brNo);
                            // Statuses 12 and 14 mark the note submitted and "registered". The
                            // note then goes, as the same object and not a copy, into a one-note
                            // request carrying the original header for an immediate accept query.
                            if(status.equals("12")||status.equals("14")){
                            	EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("银行返回应答结果查询成功。", "QueryRegisterImpl_2", "ebg-note-banks-ccb-ccip"));
                            	info.setReserved2("registered");
                            	List<NotePayableInfo> temp = new ArrayList<>(1);
                            	temp.add(info);
                            	BankNotePayableRequest request = new BankNotePayableRequest();
                            	request.setHeader(bankNotePayableRequest.getHeader());
                            	request.setNotePayableInfoList(temp);
                            	QueryAcceptImpl impl = new QueryAcceptImpl();
                            	impl.doBiz(request);
                            }else if(status.equals("00")||status.equals("01")||status.equals("02")||status.equals("04")||status.equals("10")||status.equals("11")){
                            	EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryRegisterImpl_3", "ebg-note-banks-ccb-ccip"));
                            }else if(status.equals("22")||status.equals("23")||status.equals("15")||status.equals("24")||status.equals("21")||status.equals("25")){
                            	EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, ResManager.loadKDString("银行返回应答结果查询失败。", "QueryRegisterImpl_4", "ebg-note-banks-ccb-ccip"));
                            }
                        }
                    }
                    else{
                        String RcvPymtPs_AccNo = element.getChildTextTrim("RcvPymtPs_AccNo");
                        String ExgBill_Plc_Bl_Amt = element.getChildTextTrim("ExgBill_Plc_Bl_Amt");
                        // A blank or non-numeric amount throws NumberFormatException here, which
                        // aborts parsing for the whole response.
                        BigDecimal money = new BigDecimal(ExgBill_Plc_Bl_Amt);
                        // compareTo ignores scale, so 100.5 against 100.50 gives 0 and counts as a
                        // match, where equals would not.
                        int flag = info.getAmount().compareTo(money);
                        if (info.getPayeeAccNo().equals(RcvPymtPs_AccNo)&&flag==0) {
                            info.setStartNo(startNo);
                            info.setEndNo(endNo);
                            info.setBankRefKey(bankRefKey);
                            info.setBankRefDate(bankRefDate);
                            // Unlike the AC01 branch, the bill number here is always replaced by
                            // Bill_No.
                            info.setBillNo(BkListNo1);
                            info.setNoteStatus(BkFlag1);
                            info.setCirStatus(cirStatus);
                            // For non-AC01 drafts status 11 joins 12 and 14 in triggering the
                            // registered mark and the chained accept query.
                            if(status.equals("12")||status.equals("14")||"11".equals(status)){
                            	EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("银行返回应答结果查询成功。", "QueryRegisterImpl_2", "ebg-note-banks-ccb-ccip"));
                            	info.setReserved2("registered");
                            	List<NotePayableInfo> temp = new ArrayList<>(1);
                            	temp.add(info);
                            	BankNotePayableRequest request = new BankNotePayableRequest();
                            	request.setNotePayableInfoList(temp);
                            	request.setHeader(bankNotePayableRequest.getHeader());
                            	QueryAcceptImpl impl = new QueryAcceptImpl();
                            	impl.doBiz(request);
                            }else if(status.equals("22")||status.equals("23")||status.equals("15")||status.equals("24")||status.equals("21")||status.equals("25")){
                            	EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, ResManager.loadKDString("银行返回应答结果查询失败。", "QueryRegisterImpl_4", "ebg-note-banks-ccb-ccip"));
                            }else if(status.equals("00")||status.equals("01")||status.equals("02")||status.equals("04")||status.equals("10")){
                                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, BkListNo1, ResManager.loadKDString("银行已接收", "QueryRegisterImpl_3", "ebg-note-banks-ccb-ccip"));
                            }else {
                            	EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, ResManager.loadKDString("状态未知", "QueryRegisterImpl_5", "ebg-note-banks-ccb-ccip"));
                            }
                        }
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

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The next tag is the current tag plus one, so "1" becomes "2". The response itself is not
        // consulted.
        Integer handle = Integer.parseInt(pageTag);
        Integer page = handle;
        handle++;
        return handle + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // The same two-layer check as in parse runs here, but any failure throws instead of
        // marking notes.
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "AcceptImpl_2", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。", "DetailImpl_1", "ebg-note-banks-ccb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        // TOTAL_PAGE comes from the bank message header. If it is missing or not numeric, parseInt
        // throws and paging stops with an error.
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        // For example, with TOTAL_PAGE 3, tag "3" gives 2 >= 3, which is false, and tag "4" gives
        // 3 >= 3, which is true. So the tag must already exceed the total before paging ends.
        if ((page - 1) >= total_page) {
            return true;
        }
        return false;

    }
}
