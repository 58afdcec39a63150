/*
 * Copies one bank result element into a NoteReceivableInfo and turns its transaction status code
 * into a payment state. Both methods first copy the same fields into the info: serial-number
 * range, note status, circulation status, platform date and transaction serial number. They do
 * this before branching on TRN_ST_CD, so those fields are set whatever the status. parseData4One
 * treats code 17 as success and reports failures with the circulation status. parse4Endorse treats
 * 14 as success, also counts 11 as submitted, and reports every non-success state with the FalRs
 * reason. Neither method returns anything; the passed info is changed in place.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class ParserUtil {


    /**
     * Called by the discount query once a result group has been matched to this info. The refuse
     * flag is set to 0 or 1 only in the failure and submitted branches, so success and unknown
     * leave whatever value it already held.
     */
    public static void parseData4One(NoteReceivableInfo info, Element list) {
        String startNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
        String endNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
        String trnStatusCode = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");//交易状态
        String noteStatusCode = JDomUtils.getChildTextTrim(list,"EBill_Bl_StCd");//电票状态
        String cirStatus = JDomUtils.getChildTextTrim(list,"EBill_Bl_Crcl_IndCd");//流通状态
        String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt");
        String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo");

        info.setBankRefKey(bankRefKey);
        info.setBankRefDate(bankRefDate);
        info.setCirStatus(cirStatus);
        info.setNoteStatus(noteStatusCode);

        info.setStartNo(startNo);
        info.setEndNo(endNo);

        // Status codes are compared as exact strings, so a code sent as 2 instead of 02 would not
        // match and falls to UNKNOWN.
        if (trnStatusCode.equals("17")) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS,
                    trnStatusCode, ResManager.loadKDString("签收成功", "QueryDiscountImpl_1",
                            "ebg-note-banks-ccb-ccip", new Object[0]));
        } else if (trnStatusCode.equals("20")
                || trnStatusCode.equals("21")
                || trnStatusCode.equals("22")
                || trnStatusCode.equals("23")) {
            // Codes 20 to 23 fail with isRefuse 0 and the circulation status as the message, while
            // 24, 25 and 15 below also fail but set isRefuse 1.
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,
                    trnStatusCode, cirStatus);
            info.setIsRefuse("0");
        } else if (trnStatusCode.equals("24")
                || trnStatusCode.equals("25")
                || trnStatusCode.equals("15")) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,
                    trnStatusCode, cirStatus);
            info.setIsRefuse("1");
        } else if (trnStatusCode.equals("02")
                || trnStatusCode.equals("01")
                || trnStatusCode.equals("00")
                || trnStatusCode.equals("04")
                || trnStatusCode.equals("10")) {
            // Codes 00, 01, 02, 04 and 10 mean the request is still in progress, reported as
            // SUBMITED with a fixed localized message.
            info.setIsRefuse("0");
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,
                    trnStatusCode, ResManager.loadKDString("银行已接收", "QueryDiscountImpl_4",
                            "ebg-note-banks-ccb-ccip", new Object[0]));
        } else {
            // Any other code, for example 03, gives UNKNOWN with the circulation status filled
            // into the %s of the localized template.
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, trnStatusCode,
                    String.format(ResManager.loadKDString("提示收票状态未知%s。", "QueryDiscountImpl_5",
                            "ebg-note-banks-ccb-ccip", new Object[0]), cirStatus));
        }
    }


    /**
     * Same field mapping as parseData4One; only the status table and the messages differ.
     */
    public static void parse4Endorse(NoteReceivableInfo info, Element list) {
        String startNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
        String endNo = JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
        String trnStatusCode = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");//交易状态
        String noteStatusCode = JDomUtils.getChildTextTrim(list,"EBill_Bl_StCd");//电票状态
        String cirStatus = JDomUtils.getChildTextTrim(list,"EBill_Bl_Crcl_IndCd");//流通状态
        String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt");
        String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo");

        // Failure reason sent by the bank; it becomes the message of every branch except success,
        // including the submitted one.
        String FalRs = JDomUtils.getChildTextTrim(list, "FalRs");


        info.setBankRefKey(bankRefKey);
        info.setBankRefDate(bankRefDate);
        info.setCirStatus(cirStatus);
        info.setNoteStatus(noteStatusCode);

        info.setStartNo(startNo);
        info.setEndNo(endNo);

        // Success here is code 14, not 17, so a 17 reaching this method falls through to UNKNOWN.
        if (trnStatusCode.equals("14")) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS,
                    trnStatusCode, ResManager.loadKDString("签收成功", "QueryDiscountImpl_1",
                            "ebg-note-banks-ccb-ccip", new Object[0]));
        } else if (trnStatusCode.equals("20")
                || trnStatusCode.equals("21")
                || trnStatusCode.equals("22")
                || trnStatusCode.equals("23")) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,
                    trnStatusCode, FalRs);
            info.setIsRefuse("0");
        } else if (trnStatusCode.equals("24")
                || trnStatusCode.equals("25")
                || trnStatusCode.equals("15")) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,
                    trnStatusCode, FalRs);
            info.setIsRefuse("1");
        } else if (trnStatusCode.equals("02")
                || trnStatusCode.equals("01")
                || trnStatusCode.equals("00")
                || trnStatusCode.equals("04")
                || trnStatusCode.equals("10")
                || trnStatusCode.equals("11")) {
            // Code 11 counts as submitted in this method only; parseData4One would report it as
            // UNKNOWN.
            info.setIsRefuse("0");
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,
                    trnStatusCode, FalRs);
        } else {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, trnStatusCode,
                    FalRs);
        }
    }
}
