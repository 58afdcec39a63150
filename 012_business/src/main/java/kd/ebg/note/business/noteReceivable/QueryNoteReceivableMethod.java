/*
 * Returns the stored state of a receivable-note batch and decides whether to start an asynchronous
 * bank status query for it. After access and MDC setup it requires a non-blank batch id and at
 * least one stored record. A query starts for unittest requests, for batches stuck in SUBMITTING
 * over 20 minutes, for batches with any non-final record, or on forceQuery for a fully final
 * batch. A batch whose first record is PACKAGED and that has no SUBMITTING record is not queried
 * unless unittest is set.
 */
package kd.ebg.note.business.noteReceivable;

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
import kd.ebg.note.business.noteReceivable.util.NoteReceivableConvert;
import kd.ebg.note.business.noteReceivable.util.QueryNoteReceivableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.slf4j.MDC;

public class QueryNoteReceivableMethod implements EBServiceMethod<QueryNoteReceivableRequest, QueryNoteReceivableResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteReceivableMethod.class);


    @Override
    public QueryNoteReceivableResponse executeClientRequest(QueryNoteReceivableRequest request, EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        String batchSeqID = request.getBody().getBatchSeqId();
        String reserved1 = request.getBody().getReserved1();
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("请填写批次流水号。",
                "QueryNoteReceivableMethod_0","ebg-note-business" ,new Object[0]));
        List<NoteReceivableInfo> infos = NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqID);
        // An unknown batch id is reported as a pre-check error with code unknown_batch instead of
        // an empty response.
        if (infos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknown_batch", String.format(ResManager.loadKDString("未找到该批次号：%s。",
                    "QueryNoteReceivableMethod_3","ebg-note-business" ,new Object[0]), batchSeqID));
        }

        String customId = request.getHeader().getCustomId();
        // The repeat key is the plain concatenation of custom id and batch id, e.g. C01 and B100
        // give C01B100.
        String key = customId + batchSeqID;
        boolean isHasSubmitting = infos.stream().anyMatch(info -> info.getStatus() == PaymentState.SUBMITTING.getId());
        // If checkRepeat does not report the key as a repeat, the branches below start at most one
        // query; if it does, only a unittest request still queries.
        if (!CacheQueryPayStorage.checkRepeat(key)){
            // unittest bypasses every status rule and always queries.
            if ("unittest".equals(reserved1)){
                Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                QueryNoteReceivableUtil.async(paymentInfoSet,request,context.getAcnt(), reserved1);
            } else if(isHasSubmitting){ //存在提交中的指令时要判断超时时间, 如果超出界限则更新为未知并重新查询
                // Elapsed time comes from the first record's update time only. Example: an update
                // 25 minutes ago gives 25 > 20, so a query starts; at 20 minutes 59 seconds
                // toMinutes gives 20 and nothing happens.
                LocalDateTime submitSuccessTime = infos.get(0).getUpdateTime();
                Duration duration = Duration.between(submitSuccessTime,LocalDateTime.now());
                long minutes = duration.toMinutes();
                if(minutes>20){ //提交中持续超过20分钟 更新状态为未知
                    // Only SUBMITTING records change; records in any other state keep theirs.
                    for(NoteReceivableInfo info : infos){
                        if (info.getStatus() == PaymentState.SUBMITTING.getId()) {
                            info.setStatus(PaymentState.UNKNOWN.getId());
                            info.setStatusName(PaymentState.UNKNOWN.getEnName());
                            info.setStatusMsg(String.format(ResManager.loadKDString("提交中状态已持续超过20分钟。",
                                    "QueryNoteReceivableMethod_4","ebg-note-business" ,new Object[0]),PaymentState.UNKNOWN.getCnName()));
                        }
                    }
                    // The set is built after the status change, so the queried records carry
                    // UNKNOWN.
                    Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                    QueryNoteReceivableUtil.async(paymentInfoSet,request,context.getAcnt(), reserved1);
                }
            } else { //已封装的数据不查询, 仅查询未最终态的数据, 或者为强制查询时查询
                // Status is read from the first record only, and a PACKAGED batch is left waiting
                // for submission without a bank query.
                if(infos.get(0).getStatus() == PaymentState.PACKAGED.getId()){ //"已封装" is waiting for submit, not query bank
                }else if (isNeedQuery(infos)){
                    Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                    QueryNoteReceivableUtil.async(paymentInfoSet,request,context.getAcnt(), reserved1);
                }else if ("forceQuery".equals(reserved1)){ //当前批次的指令都已成功或失败，如果需重新查询则需人为强制查询
                    Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                    QueryNoteReceivableUtil.async(paymentInfoSet,request,context.getAcnt(), reserved1);
                }
            }
        }else {
            if ("unittest".equals(reserved1)){
                Set<List<NoteReceivableInfo>> paymentInfoSet = QueryNoteReceivableUtil.setOfPay(infos);
                QueryNoteReceivableUtil.async(paymentInfoSet,request,context.getAcnt(), reserved1);
            }
            // Logged for every repeat, including unittest requests that did start a query above.
            logger.info("当前批次已经存在同步查询的请求，本次请求不生效");
        }
        // Built from the records loaded at the start, so it includes any UNKNOWN status set above.
        return NoteReceivableConvert.convertToResponse(infos, request);
    }

    /**
     * Returns true as soon as one record is in neither SUCCESS nor FAIL. An empty list gives
     * false, but executeClientRequest rejects an empty batch before calling this.
     */
    public boolean isNeedQuery(List<NoteReceivableInfo> infos){
        for(NoteReceivableInfo info : infos){
            if (info.getStatus() != PaymentState.SUCCESS.getId() && info.getStatus() != PaymentState.FAIL.getId()){
                return true;
            }
        }
        return false;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteReceivable";
    }


}
