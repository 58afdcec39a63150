/*
 * Maps bank query responses onto the payment state of NotePayableInfo objects, which are changed
 * in place. parserCommon checks only the result code. parserPayable also reads the paging totals
 * and the first trade-detail entry. It then calls QueryStatusImpl to fill the note and circulation
 * status. That call needs the start and end numbers that parserPayable copies from the response
 * first.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.payable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.zsb.opa.services.utils.NoteStatus;
import kd.ebg.note.banks.zsb.opa.services.utils.QueryStatusImpl;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryResultUtil {

    /**
     * A "000000" code means the request was accepted, so every info is marked SUBMITED; any other
     * code marks all of them UNKNOWN.
     */
    public static void parserCommon(List<NotePayableInfo> infos, String rspStr) {
        JSONObject root = JSONObject.parseObject(rspStr);

        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");

        if (!"000000".equalsIgnoreCase(statusCode)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    statusCode, statusDesc);
        } else {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    statusCode, statusDesc);
        }
    }

    public static void parserPayable(List<NotePayableInfo> infos, String rspStr) {
        NotePayableInfo info = infos.get(0);
        JSONObject root = JSONObject.parseObject(rspStr);

        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");

        if (!"000000".equalsIgnoreCase(statusCode)) {// 查询失败
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    statusCode, statusDesc);
        } else {// 查询成功
            JSONObject jsonBody = root.getJSONObject("body");
            JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
            int totalRows = PageResponse.getInteger("totalRows");
            int totalPages = PageResponse.getInteger("totalPages");
            // Zero total rows or zero pages marks the whole list UNKNOWN, because no trade result
            // can be read.
            if (totalRows == 0 || totalPages == 0) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        statusCode, ResManager.loadKDString("银行返回数据为空，无法判断交易结果。","QueryResultUtil_0","ebg-note-banks-zsb-opa"));
                return;
            }

            JSONArray TradeDetailInfoYqtOutBean = jsonBody.getJSONArray("tradeDetailInfoYqtOutBeanslist");
            if (TradeDetailInfoYqtOutBean == null || TradeDetailInfoYqtOutBean.size() <= 0) {
                // This call gets only the first info, while the earlier checks set state on the
                // whole list.
                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        "", ResManager.loadKDString("查询票据状态未返回数据。","QueryResultUtil_4","ebg-note-banks-zsb-opa"));
                return;
            }

            JSONObject element = TradeDetailInfoYqtOutBean.getJSONObject(0);
            String status = element.getString("status");
            String failReason = element.getString("failReason");
            // The range numbers are stored on the info before the status query below, which reads
            // them back through getStartNo and getEndNo.
            String rangeStart = element.getString("rangeStart");
            info.setStartNo(rangeStart);
            String rangeEnd = element.getString("rangeEnd");
            info.setEndNo(rangeEnd);

            // Status codes are handled in pairs: TS01/TS21 map to submitted, TS12/TS22 to success
            // and TS03/TS23 to fail. Any other code maps to unknown, and for fail and unknown the
            // bank's failReason is recorded.
            if ("TS01".equals(status) || "TS21".equals(status)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("交易处理中","QueryResultUtil_1","ebg-note-banks-zsb-opa"));
            } else if ("TS12".equals(status) || "TS22".equals(status)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("交易成功","QueryResultUtil_2","ebg-note-banks-zsb-opa"));
            } else if ("TS03".equals(status) || "TS23".equals(status)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
            } else {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
            }

            // If the status lookup throws, the state is overwritten with UNKNOWN. For example,
            // status TS12 first sets SUCCESS, then ends as UNKNOWN with code TS12 when getMessage
            // fails.
            try {
                //--查询状态，并设置票据状态
                QueryStatusImpl queryStatus = new QueryStatusImpl();
                NoteStatus noteStatus = queryStatus.getMessage(info.getDrawerAccNo(), info.getBillNo(), info.getStartNo(), info.getEndNo());
                info.setNoteStatus(noteStatus.getNoteStatus());
                info.setCirStatus(noteStatus.getCircus());
            } catch (Exception e) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, ResManager.loadKDString("查询票据状态异常","QueryResultUtil_3","ebg-note-banks-zsb-opa"));
            }

        }

    }

}
