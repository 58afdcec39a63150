/*
 * Writes status fields onto receivable notes in the same way EBGNotePayableUtils does for payable
 * ones. The list overloads and the short overloads all end in the single-note setPaymentState,
 * which sets the status id, the English status name and a status message. The bank message is
 * merged by EBGNotePayableUtils.bankMsg, so both note kinds share one stored format and the same
 * sync check on the context's biz name.
 */
package kd.ebg.note.business.noteReceivable.util;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据状态设置.
 * bankMsg 存银行响应: 提交时的响应在前, 同步(bizName 以 query 开头)时的最新响应以 __KDSPLITOR__ 接在后面.
 */
public class EBGNoteReceivableUtils {

    public static void setPaymentState(NoteReceivableInfo info, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(info, state, "", bankStatus, bankMsg);
    }

    public static void setPaymentState(List<NoteReceivableInfo> infos, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(infos, state, "", bankStatus, bankMsg);
    }

    public static void setPaymentState(List<NoteReceivableInfo> infos, PaymentState state, String statusMsg,
                                       String bankStatus, String bankMsg) {
        for (NoteReceivableInfo info : infos) {
            setPaymentState(info, state, statusMsg, bankStatus, bankMsg);
        }
    }

    /**
     * @param statusMsg  状态说明, 为空时取状态的中文名
     * @param bankStatus 银行返回码
     * @param bankMsg    银行返回信息
     */
    public static void setPaymentState(NoteReceivableInfo info, PaymentState state, String statusMsg,
                                       String bankStatus, String bankMsg) {
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(StringUtils.isEmpty(statusMsg) ? state.getCnName() : statusMsg);
        // Passes the stored text first so the first response can be kept while syncing; an empty
        // code and message leave the stored text unchanged.
        info.setBankMsg(EBGNotePayableUtils.bankMsg(info.getBankMsg(), bankStatus, bankMsg));
    }

    /**
     * 同步前: 记更新时间, 状态名按状态值校正
     */
    public static void setPaymentUpdateTimeAndStatus(List<NoteReceivableInfo> infos, LocalDateTime updateTime) {
        for (NoteReceivableInfo info : infos) {
            info.setUpdateTime(updateTime);
            // A null status, or one the lookup does not resolve, keeps the current status name.
            PaymentState state = info.getStatus() == null ? null : PaymentState.getEnumById(info.getStatus());
            if (state != null) {
                info.setStatusName(state.getEnName());
            }
        }
    }
}
