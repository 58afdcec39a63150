/*
 * Writes status fields onto payable notes and keeps their bank message text in a fixed shape.
 * Every setPaymentState overload ends in the single-note version, which sets the status id, the
 * English status name, a status message and a merged bank message. The merge depends on the
 * current EBContext: during a query-phase biz it appends the new response to the first stored one,
 * and otherwise it replaces the stored text. The bankMsg helper is public and is also used by the
 * receivable utilities.
 */
package kd.ebg.note.business.notePayable.util;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据状态设置.
 * bankMsg 存银行响应: 提交时的响应在前, 同步(bizName 以 query 开头)时的最新响应以 __KDSPLITOR__ 接在后面.
 */
public class EBGNotePayableUtils {

    private static final String SPLITOR = "__KDSPLITOR__";

    public static void setPaymentState(NotePayableInfo info, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(info, state, "", bankStatus, bankMsg);
    }

    public static void setPaymentState(List<NotePayableInfo> infos, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(infos, state, "", bankStatus, bankMsg);
    }

    public static void setPaymentState(List<NotePayableInfo> infos, PaymentState state, String statusMsg,
                                       String bankStatus, String bankMsg) {
        for (NotePayableInfo info : infos) {
            setPaymentState(info, state, statusMsg, bankStatus, bankMsg);
        }
    }

    /**
     * @param statusMsg  状态说明, 为空时取状态的中文名
     * @param bankStatus 银行返回码
     * @param bankMsg    银行返回信息
     */
    public static void setPaymentState(NotePayableInfo info, PaymentState state, String statusMsg,
                                       String bankStatus, String bankMsg) {
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(StringUtils.isEmpty(statusMsg) ? state.getCnName() : statusMsg);
        // Reads the stored message before overwriting it, because bankMsg needs it to keep the
        // first response.
        info.setBankMsg(bankMsg(info.getBankMsg(), bankStatus, bankMsg));
    }

    /**
     * 新的 bankMsg: 同步时接在首次响应之后; 银行未返回码与信息时保留原值
     */
    public static String bankMsg(String stored, String bankStatus, String bankMsg) {
        String response = joinBankResponse(bankStatus, bankMsg);
        if (StringUtils.isEmpty(response)) {
            return stored;
        }
        // Example while syncing: stored "A:x__KDSPLITOR__B:y", status "C" and message "z" give
        // "A:x__KDSPLITOR__C:z", so only the first and the latest responses survive; outside sync
        // the result is just "C:z", and a null stored value while syncing gives
        // "__KDSPLITOR__C:z".
        return isSync() ? firstResponse(stored) + SPLITOR + response : response;
    }

    /**
     * 银行返回的批次号, 同步时按它查询
     */
    public static void setBatchNo(List<NotePayableInfo> infos, String batchNo) {
        // Every note in the list gets the same value, overwriting any earlier one.
        for (NotePayableInfo info : infos) {
            info.setObssid(batchNo);
        }
    }

    /**
     * 同步前: 记更新时间, 状态名按状态值校正
     */
    public static void setPaymentUpdateTimeAndStatus(List<NotePayableInfo> infos, LocalDateTime updateTime) {
        for (NotePayableInfo info : infos) {
            info.setUpdateTime(updateTime);
            // A null status, or one the lookup does not resolve, leaves the existing status name
            // untouched.
            PaymentState state = info.getStatus() == null ? null : PaymentState.getEnumById(info.getStatus());
            if (state != null) {
                info.setStatusName(state.getEnName());
            }
        }
    }

    private static String joinBankResponse(String bankStatus, String bankMsg) {
        if (StringUtils.isEmpty(bankStatus)) {
            // Status "C" with message "z" joins to "C:z"; if only one of them is given, that one
            // is used alone; with neither, the result is "", and bankMsg then keeps the stored
            // text.
            return StringUtils.isEmpty(bankMsg) ? "" : bankMsg;
        }
        return StringUtils.isEmpty(bankMsg) ? bankStatus : bankStatus + ":" + bankMsg;
    }

    private static boolean isSync() {
        EBContext context = EBContext.getContext();
        // A missing context or biz name counts as not syncing, so outside a request context the
        // message is replaced rather than appended.
        return context != null && context.getBizName() != null && context.getBizName().startsWith("query");
    }

    private static String firstResponse(String bankMsg) {
        if (bankMsg == null) {
            return "";
        }
        int index = bankMsg.indexOf(SPLITOR);
        // Cuts at the first separator, so at most one earlier response is carried forward; text
        // without the separator is taken whole.
        return index > -1 ? bankMsg.substring(0, index) : bankMsg;
    }
}
