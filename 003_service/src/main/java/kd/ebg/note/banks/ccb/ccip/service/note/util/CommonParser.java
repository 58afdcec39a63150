/*
 * Decodes replies in two layers: the front proxy's Front message (RETCODE, RETMSG, BANKMSG) and,
 * inside BANKMSG, the bank's Transaction message. getBankResponse is the usual entry: it throws
 * when the front fails and otherwise returns the bank header status, on which parseSubmit,
 * parseResults and isLastPage branch. parseResults indexes the Rslt_GRP rows by Txn_SN and rates
 * each TRN_ST_CD through stepState, while toDetail copies one note group into a Detail through the
 * DRAFT_FIELDS table.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.jdom2.Element;

/**
 * 建行应答解析: 金蝶前置机的转发应答 Front(RETCODE, RETMSG, BANKMSG), 及其中银行报文 Transaction 的报文头状态与报文体
 */
public class CommonParser {

    /** 前置机转发成功的返回码 */
    private static final String FRONT_SUCCESS = "0000";

    /** 票据明细 BkPjxx_GRP 的字段与票据信息的对应 */
    private static final Map<String, BiConsumer<Detail, String>> DRAFT_FIELDS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so toDetail calls the setters in this order; a tag
        // missing from a row hands null to its setter, since getChildTextTrim returns null for an
        // absent child.
        DRAFT_FIELDS.put("Bill_No", Detail::setNoteNo);
        DRAFT_FIELDS.put("ExgBill_Plc_Bl_CtCd", Detail::setDraftType);
        DRAFT_FIELDS.put("ExgBill_Plc_Bl_Amt", Detail::setAmount);
        DRAFT_FIELDS.put("IssuOfPpr_Dt", Detail::setIssueDate);
        DRAFT_FIELDS.put("Bill_ExDat", Detail::setDueDate);
        DRAFT_FIELDS.put("EBillFrbdTrsferMarkCd", Detail::setTransferFlag);
        DRAFT_FIELDS.put("EBill_Bl_StCd", Detail::setNoteStatus);
        DRAFT_FIELDS.put("EBill_Bl_Crcl_IndCd", Detail::setCirStatus);
        DRAFT_FIELDS.put("Bl_Rmtr_AccNm", Detail::setDrawerAccName);
        DRAFT_FIELDS.put("Rmtr_AcNoInf", Detail::setDrawerAccNo);
        DRAFT_FIELDS.put("Rmtr_DepBnk_BrNo", Detail::setDrawerCnapsCode);
        DRAFT_FIELDS.put("Bl_Rmtr_DpBkNm", Detail::setDrawerBankName);
        DRAFT_FIELDS.put("Bl_Acptr_AccNm", Detail::setAcceptorAccName);
        DRAFT_FIELDS.put("Acptr_AcNoInf", Detail::setAcceptorAccNo);
        DRAFT_FIELDS.put("Acptr_DepBnk_BrNo", Detail::setAcceptorCnapsCode);
        DRAFT_FIELDS.put("Acptr_DpBkNm", Detail::setAcceptorBankName);
        DRAFT_FIELDS.put("Bl_RcvPymtPs_AccNm", Detail::setPayeeAccName);
        DRAFT_FIELDS.put("RcvPymtPs_AccNo", Detail::setPayeeAccNo);
        DRAFT_FIELDS.put("RPPDBnk_BrNo", Detail::setPayeeCnapsCode);
        DRAFT_FIELDS.put("Bl_RPPDBnk_Nm", Detail::setPayeeBankName);
        DRAFT_FIELDS.put("BillHldr_AcNoInf", Detail::setHolderAccNo);
        DRAFT_FIELDS.put("Bl_Aply_Psn_AccNm", Detail::setApplicantAcName);
        DRAFT_FIELDS.put("Aply_Psn_AccNo", Detail::setApplicantAcNo);
        DRAFT_FIELDS.put("Aply_Psn_DepBnk_BrNo", Detail::setApplicantBankCnaps);
        DRAFT_FIELDS.put("TxnSrlNo", Detail::setBankRefKey);
        DRAFT_FIELDS.put("Pltfrm_Dt", Detail::setBankRefDate);
    }

    /** 提交类交易的应答: 状态、银行返回码与信息、银行批次号 */
    public interface SubmitResult {
        /**
         * batchNo is null whenever the bank did not accept the transaction.
         */
        void apply(PaymentState state, String code, String msg, String batchNo);
    }

    /**
     * Any RETCODE other than 0000, a missing one included, maps to STATUS_FAIL; BANKMSG is read
     * untrimmed so the embedded message is passed on as received.
     */
    public static CCBHCBankResponse getFrontResponse(String rspStr) {
        Element front = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        String code = front.getChildTextTrim("RETCODE");
        return new CCBHCBankResponse(FRONT_SUCCESS.equals(code) ? CCBHCBankResponse.STATUS_SUCCESS : CCBHCBankResponse.STATUS_FAIL,
                code, front.getChildTextTrim("RETMSG"), front.getChildText("BANKMSG"));
    }

    /**
     * SYS_TX_STATUS is copied as is, so a value other than 00 or 01 makes neither isSuccess nor
     * isFail true; the whole message is kept as bankMsg so the body can be parsed later.
     */
    public static CCBHCBankResponse getBankPreResponse(String bankMsg) {
        Element root = JDomExtUtils.string2Root(bankMsg, RequestContextUtils.getCharset());
        Element header = JDomExtUtils.getChildElement(root, "Transaction_Header");
        return new CCBHCBankResponse(header.getChildTextTrim("SYS_TX_STATUS"), header.getChildTextTrim("SYS_RESP_CODE"),
                header.getChildTextTrim("SYS_RESP_DESC"), bankMsg);
    }

    /**
     * 前置机转发失败时抛出异常, 否则返回银行报文头的应答(其 bankMsg 为银行报文)
     */
    public static CCBHCBankResponse getBankResponse(String rspStr) {
        CCBHCBankResponse rsp = getFrontResponse(rspStr);
        // A front failure becomes an exception rather than a FAIL result, so callers only ever
        // branch on the bank header status.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。",
                    "CommonParser_0", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        return getBankPreResponse(rsp.getBankMsg());
    }

    /** 银行报文的报文体 Transaction_Body/response */
    public static Element getResponse(String bankMsg) {
        Element root = JDomExtUtils.string2Root(bankMsg, RequestContextUtils.getCharset());
        return JDomExtUtils.getChildElement(JDomExtUtils.getChildElement(root, "Transaction_Body"), "response");
    }

    /** 一张票据明细 BkPjxx_GRP 的票面信息(没有的字段为空) */
    public static Detail toDetail(Element row) {
        Detail detail = new Detail();
        DRAFT_FIELDS.forEach((name, setter) -> setter.accept(detail, row.getChildTextTrim(name)));
        return detail;
    }

    /** 结果查询中一张票据的结果行, 及按交易处理状态定出的状态 */
    public interface ResultRow<T> {
        void apply(T info, Element row, PaymentState state, String status, String msg);
    }

    /**
     * 结果查询(每张票据按明细序号对应 Rslt_GRP 的 Txn_SN): 银行失败时返回其应答; 否则逐张票据回调, 返回 null.
     * 交易处理状态为 successCode 时成功, 其余见 stepState
     */
    public static <T> CCBHCBankResponse parseResults(String rspStr, List<T> infos, Function<T, String> serialNo, String successCode,
                                                     ResultRow<T> result) {
        // Bank status other than 00 (failed or uncertain) returns that response without touching
        // any note; the caller decides what state the notes get.
        CCBHCBankResponse bankResp = getBankResponse(rspStr);
        if (!bankResp.isSuccess()) {
            return bankResp;
        }
        Map<String, Element> rows = getRowsBySn(bankResp.getBankMsg());
        for (T info : infos) {
            // A note whose serial number has no row is skipped, so its state stays as it was.
            Element row = rows.get(serialNo.apply(info));
            if (row != null) {
                String status = row.getChildTextTrim("TRN_ST_CD");
                // Example with successCode 14: a row at 14 gives SUCCESS, 10 gives SUBMITED, 15
                // gives FAIL, and 12, the registration success code, gives UNKNOWN because it is
                // not in any stepState list.
                result.apply(info, row, stepState(status, successCode), status, row.getChildTextTrim("Txn_RsltCmnt"));
            }
        }
        return null;
    }

    /** 结果查询应答的 Rslt_GRP, 按明细序号 Txn_SN */
    public static Map<String, Element> getRowsBySn(String bankMsg) {
        Map<String, Element> rows = new HashMap<>();
        for (Element row : getResponse(bankMsg).getChildren("Rslt_GRP")) {
            // Duplicate Txn_SN values keep the last row, and a row without Txn_SN is stored under
            // the null key.
            rows.put(row.getChildTextTrim("Txn_SN"), row);
        }
        return rows;
    }

    /** 银行尚未给出票号: 为空或全为 0 */
    public static boolean isEmptyBillNo(String billNo) {
        // Example: 00000000 has only zeros and counts as not issued, while 10000000 counts as a
        // real number.
        return billNo == null || billNo.replace("0", "").isEmpty();
    }

    /**
     * 提交类交易: 银行受理时为已提交并带回同步所用的编号(批次号 Btch_No, 一笔一张票据的交易为平台流水号 TxnSrlNo);
     * 银行明确拒绝为失败, 其他银行错误结果未知
     */
    public static void parseSubmit(String rspStr, boolean single, SubmitResult result) {
        CCBHCBankResponse bankResp = getBankResponse(rspStr);
        // Status 01 is a definite rejection and gives FAIL; any other non-success status, such as
        // 02, gives UNKNOWN because the bank's outcome is not settled.
        if (!bankResp.isSuccess()) {
            result.apply(bankResp.isFail() ? PaymentState.FAIL : PaymentState.UNKNOWN, bankResp.getResponseCode(),
                    bankResp.getResponseMessage(), null);
            return;
        }
        // Single-note transactions are synced by the platform serial TxnSrlNo instead of a batch
        // number; either value is handed back as batchNo.
        String batchNo = getResponse(bankResp.getBankMsg()).getChildTextTrim(single ? "TxnSrlNo" : "Btch_No");
        // The bank's message is put into the localized submitted text through its %s placeholder.
        result.apply(PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功。",
                "CommonParser_1", "ebg-note-banks-ccb-ccip"), bankResp.getResponseMessage()), batchNo);
    }

    /**
     * 交易处理状态 TRN_ST_CD: successCode 为成功; 00/01/02/04/10/11 银行处理中; 15 对方驳回, 20-25 失败; 其他未知
     */
    public static PaymentState stepState(String trnStCd, String successCode) {
        // A null TRN_ST_CD is replaced because a switch on a null String throws; with the success
        // codes used here it then ends as UNKNOWN.
        String code = trnStCd == null ? "" : trnStCd;
        // The success check runs before the switch, so a successCode that also appears in one of
        // the lists is still rated SUCCESS.
        if (code.equals(successCode)) {
            return PaymentState.SUCCESS;
        }
        switch (code) {
            case "00":
            case "01":
            case "02":
            case "04":
            case "10":
            case "11":
                return PaymentState.SUBMITED;
            case "15":
            case "20":
            case "21":
            case "22":
            case "23":
            case "24":
            case "25":
                return PaymentState.FAIL;
            default:
                return PaymentState.UNKNOWN;
        }
    }

    /**
     * 分页查询是否已到最后一页(pageTag 为下一页的页码, 超过银行报文头的总页数 TOTAL_PAGE 即到底)
     */
    public static boolean isLastPage(String rspStr, String pageTag) {
        // Unlike parseResults, a failed or uncertain bank status throws here, since no page count
        // can be read.
        CCBHCBankResponse bankResp = getBankResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回失败。%1$s %2$s。",
                    "CommonParser_2", "ebg-note-banks-ccb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(bankResp.getBankMsg(), RequestContextUtils.getCharset());
        String totalPage = JDomExtUtils.getChildElement(root, "Transaction_Header").getChildTextTrim("TOTAL_PAGE");
        // Example: pageTag 3 with TOTAL_PAGE 2 gives 3 - 1 >= 2, true, so paging stops; pageTag 2
        // gives 1 >= 2, false. A non-numeric pageTag or TOTAL_PAGE throws NumberFormatException.
        return Integer.parseInt(pageTag) - 1 >= Integer.parseInt(totalPage);
    }
}
