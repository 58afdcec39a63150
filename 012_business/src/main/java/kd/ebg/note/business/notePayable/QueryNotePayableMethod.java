/*
 * Answers a client query about the sync state of one payable-note batch. It checks query
 * permission, resets the logging MDC, and loads the batch's records by batch sequence ID,
 * rejecting a blank or unknown ID. A repeat check keyed by customer ID plus batch ID decides
 * whether this request may start a background bank sync; for a repeat, only the "unittest" marker
 * still starts one. Otherwise the stored statuses choose the path: records stuck in submitting for
 * over 20 minutes are marked unknown and synced, packaged batches are skipped, and non-final
 * batches (or "forceQuery") are synced. The response is built from the in-memory records,
 * including any status changes made here.
 */
package kd.ebg.note.business.notePayable;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.notePayable.util.NotePayableConvert;
import kd.ebg.note.business.notePayable.util.QueryNotePayableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableResponse;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.slf4j.MDC;

public class QueryNotePayableMethod implements EBServiceMethod<QueryNotePayableRequest, QueryNotePayableResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotePayableMethod.class);

    @Override
    public QueryNotePayableResponse executeClientRequest(QueryNotePayableRequest request, EBContext ebContext) throws MalformedURLException {
        //查询权限控制
        AccessUtils.checkQueryAllowed(ebContext);
        // The MDC is cleared and re-initialised so this request's log lines carry the
        // business-process tag rather than values left on the thread by earlier work.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        String batchSeqID = request.getBody().getBatchSeqId();
        // reserved1 works as a mode flag: "unittest" starts a sync even for a repeated request,
        // and "forceQuery" starts one when every record is already final.
        String reserved1 = request.getBody().getReserved1();
        logger.info("应付票据同步批次号：" + batchSeqID);
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次流水号 不能为空。", "QueryNotePayableMethod_0", "ebg-note-business", new Object[0]));
        List<NotePayableInfo> infos = NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqID);
        if (infos.isEmpty()) {
            // An empty result means the batch ID is unknown, so the method fails here before any
            // repeat check or sync is attempted.
            throw EBExceiptionUtil.preCheckException("unknown_batch", String.format(ResManager.loadKDString("查无此批次号: %s。", "QueryNotePayableMethod_3", "ebg-note-business", new Object[0]), batchSeqID));
        }
        String customId = request.getHeader().getCustomId();
        // The key is the customer ID followed directly by the batch ID, e.g. "C01" and "B9" give
        // "C01B9".
        String key = customId + batchSeqID;
        // Computed once before branching; true when at least one record of the batch is still in
        // submitting state.
        boolean isHasSubmitting = infos.stream().anyMatch(info -> info.getStatus() == PaymentState.SUBMITTING.getId());
        // 判重逻辑
        if (CacheQueryPayStorage.checkRepeat(key)) {
            if ("unittest".equals(reserved1)) {
                Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                QueryNotePayableUtil.async(paymentInfoSet, request, ebContext.getAcnt(), reserved1);
            }
            logger.info("当前批次已经存在同步查询的请求，本次请求不生效");
        } else {
            if ("unittest".equals(reserved1)) {
                Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                QueryNotePayableUtil.async(paymentInfoSet, request, ebContext.getAcnt(), reserved1);
            } else if (isHasSubmitting) {
                logger.info("付款状态提交中，特殊处理");
                // Elapsed time is measured from the first record's update time only, and that
                // single value decides for the whole batch.
                LocalDateTime submitSuccessTime = infos.get(0).getUpdateTime();
                Duration duration = Duration.between(submitSuccessTime, LocalDateTime.now());
                long minutes = duration.toMinutes();
                // toMinutes truncates, so 20 min 59 s gives 20 and does not qualify; at least 21
                // whole minutes are needed. Below that nothing is changed and no sync starts.
                if (minutes > 20) {
                    for (NotePayableInfo info : infos) {
                        // Only records still in submitting are moved to unknown; records in any
                        // other state keep their status.
                        if (info.getStatus() == (PaymentState.SUBMITTING.getId())) {
                            info.setStatus(PaymentState.UNKNOWN.getId());
                            info.setStatusName(PaymentState.UNKNOWN.getEnName());
                            info.setStatusMsg(String.format(ResManager.loadKDString("%s，提交中状态持续已超过20分钟。",
                                    "QueryNotePayableMethod_4", "ebg-note-business", new Object[0]),
                                    PaymentState.UNKNOWN.getCnName()));
                        }
                    }
                    logger.info("付款状态提交中超过20分钟，特殊处理");
                    Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                    QueryNotePayableUtil.async(paymentInfoSet, request, ebContext.getAcnt(), reserved1);
                }
            } else if (infos.get(0).getStatus() == PaymentState.PACKAGED.getId()) {
                logger.info("该笔处于打包状态，无法同步");
            } else {
                if (isNeedQuery(infos)) {
                    logger.info("唤醒同步线程进行同步");
                    Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                    QueryNotePayableUtil.async(paymentInfoSet, request, ebContext.getAcnt(), reserved1);
                } else if ("forceQuery".equals(reserved1)) {
                    Set<List<NotePayableInfo>> paymentInfoSet = QueryNotePayableUtil.setOfPay(infos);
                    QueryNotePayableUtil.async(paymentInfoSet, request, ebContext.getAcnt(), reserved1);
                }
            }
        }
        return NotePayableConvert.convertToResponse(infos, request);
    }

    /**
     * Returns true as soon as one record is neither SUCCESS nor FAIL; if all are final, or the
     * list is empty, it returns false.
     */
    boolean isNeedQuery(List<NotePayableInfo> infos) {
        // 两个终态：1、成功；2、失败
        boolean isNeed = false;
        for (NotePayableInfo info : infos) {
            if (info.getStatus() != PaymentState.SUCCESS.getId() && info.getStatus() != PaymentState.FAIL.getId()) {
                isNeed = true;
                break;
            }
        }
        return isNeed;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNotePayable";
    }

}
