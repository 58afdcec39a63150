/*
 * Runs one submission of a batch of payable notes to a bank. It tags logging and the thread's
 * EBContext, resolves the bank plugin named by the first note, takes an access handle for the bank
 * version and login, moves the notes from PACKAGED to SUBMITTING, and calls the plugin's pay.
 * Errors stored on the context after sending, or thrown anywhere in the try, are mapped to FAIL or
 * UNKNOWN states on the notes. The finally block releases the handle and the batch's cache entry.
 * Then each note gets timestamps and state touch-ups, is saved, and is returned in a new response.
 */
package kd.ebg.note.business.notePayable;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.cache.CachePayableStorage;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.MDC;

/**
 * @description: 应付票据 交易处理线程体
 */
public class BankNotePayableTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankNotePayableTask.class);
    private BankNotePayableRequest request;
    /**
     * Context handed in by the creator; submitNotePayable installs it on the current thread before
     * any plugin call.
     */
    private EBContext context;

    public BankNotePayableTask(BankNotePayableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // The task's work is the single submission below, using the request and context given at
        // construction.
        EBBankNotePayableResponse response = this.submitNotePayable(request, context);
        return response;
    }
    public EBBankNotePayableResponse submitNotePayable(BankNotePayableRequest request, EBContext context) {
        String bizSeqID = Sequence.gen18Sequence();
        // A new sequence fills the header's bizSeqID only when the header lacks one, so a
        // caller-supplied ID is kept.
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        context.setBizName("notePayable");
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行应付票据业务处理,{}", bizSeqID);
        // Plugin code reads EBContext.getContext(), so the context must be set before the plugin
        // is resolved and called.
        EBContext.setContext(context);

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // An empty batch returns null before the try, so nothing is locked, released or saved.
        if(notePayableInfos.isEmpty()) {
            return null;
        }
        NotePayableInfoService service = NotePayableInfoService.getInstance();
        String bankVersionID = context.getBankVersionID();
        // The plugin class and both batch keys are read from the first note only, so the whole
        // batch is handled as one unit by that plugin.
        String implClassName = notePayableInfos.get(0).getImplClassName();
        // key of the batch in the payable cache, released once processing ends
        String batchSeqId = notePayableInfos.get(0).getBatchSeqId();
        String bankBatchSeqID = notePayableInfos.get(0).getBankBatchSeqId();
        // For batchSeqId B1 and bankBatchSeqId K9 the key is payable_B1_K9.
        String accessKey = "payable_" + batchSeqId + "_" + bankBatchSeqID;
        // Declared outside the try so that finally can release whatever was obtained.
        FEPAccess access = null;
        // Filled by whichever branch runs; it ends as the list that is stamped, saved and
        // returned.
        List<NotePayableInfo> result = new ArrayList<>(16);
        try {
            INotePayable payable = (INotePayable) BankBundleManager.getInstance().getImplByClassName(bankVersionID, INotePayable.class, implClassName);
            logger.info("银行插件的实现类为：{}", payable.getClass());
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");

            // 只允许进一个
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // 设置状态
            notePayableInfos = service.compareAndStateState(notePayableInfos, PaymentState.PACKAGED, PaymentState.SUBMITTING);
            // An empty or null result means no note was still PACKAGED, for example because
            // another node already moved them; returning here still runs finally.
            if (Objects.isNull(notePayableInfos) || notePayableInfos.isEmpty()) {
                logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}", request.getBankBatchSeqID());
                return null;
            }

            // Only the notes that passed the state change go to the plugin, and the error branches
            // below mark this same list.
            request.setNotePayableInfoList(notePayableInfos);
            EBBankNotePayableResponse response = payable.pay(request);




            // A throwable stored on the context after sending means the request may have reached
            // the bank, so most cases here become UNKNOWN rather than FAIL.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("应付票据提交银行过程中出现异常", t);
                if (t instanceof EBServiceException) {
                    // Only this error code marks the notes FAIL; every other post-send error
                    // leaves them UNKNOWN so the result can be synchronised later.
                    if ("ProxyCreateConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.FAIL, ResManager.loadKDString("获取分布式锁异常，请重新发起交易。", "BankNotePayableTask_4", "ebg-note-business", new Object[0]), "", "");
                    }
                    // 设置app proxy出现的异常的针对状态
                    else if ("ProxyConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", "");
                    }
                    // 有底层异常原因时附带其信息
                    else if (t.getCause() != null) {
                        // Here the cause's message goes in the last setPaymentState argument,
                        // which the other branches leave empty.
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", t.getCause().getMessage());
                    }
                    // 其他
                    else {
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", "");
                    }
                    result = request.getNotePayableInfoList();
                } else {

                    // 非EBServiceException 也设置为未知状态
                    EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]), "", "");
                    result = request.getNotePayableInfoList();
                }
            } else {
                // When pay returned with no stored throwable, a null response or null note list
                // throws IllegalStateException. The catch below turns that into UNKNOWN because it
                // is not an EBServiceException.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空", "BankNotePayableTask_6", "ebg-note-business", new Object[0]));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getNotePayableInfos()), ResManager.loadKDString("返回的明细不能为空", "BankNotePayableTask_7", "ebg-note-business", new Object[0]));
                    // The plugin's returned notes replace the request list as the result.
                    result = response.getNotePayableInfos();
                }
            }

        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("提交银行过程中出现异常，", e);
            // Example: a base message plus an exception message totalling 300 characters is cut to
            // its first 250.
            String errorMsg = ResManager.loadKDString("提交银行过程中出现异常", "BankNotePayableTask_8", "ebg-note-business", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = errorMsg + "," + e.getMessage();
            }
            if (!StringUtils.isEmpty(errorMsg) && errorMsg.length() > 250) {
                errorMsg = errorMsg.substring(0, 250);
            }

            // Falls back to the request list, which holds the notes that passed the state change
            // if that step ran, and the original notes otherwise.
            result = request.getNotePayableInfoList();
            // A thrown EBServiceException marks the notes FAIL; any other throwable, including the
            // IllegalStateException above, marks them UNKNOWN.
            if (e instanceof EBServiceException) {
                EBGNotePayableUtils.setPaymentState(result, PaymentState.FAIL, errorMsg, "", "");
            } else {
                EBGNotePayableUtils.setPaymentState(result, PaymentState.UNKNOWN, errorMsg, "", "");
            }
        } finally {
            // Runs on every exit from the try, including the early null return: it releases the
            // access handle and the batch's cache key and restores the process logging tag.
            FEPAccessUtil.release(access);
            CachePayableStorage.release(accessKey);
            MDC.put("bussiness_type", "bussiness_process");
        }
        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach(r -> {
                if(r!=null){
                    // Notes the plugin reports as SUCCESS get a pay finish time, and notes still
                    // SUBMITTING move to SUBMITED. Every non-null note gets submit and update
                    // times, whatever its state.
                    if (r.getStatus().intValue() == PaymentState.SUCCESS.getId()) {
                        r.setPayFinishTime(LocalDateTime.now());
                    }else if(r.getStatus().intValue() == PaymentState.SUBMITTING.getId()){
                        EBGNotePayableUtils.setPaymentState(r, PaymentState.SUBMITED, "", "", "");
                    }
                    r.setSubmitSuccessTime(LocalDateTime.now());
                    r.setUpdateTime(LocalDateTime.now());
                }
            });
        }
        // Saved after the state touch-ups, so the stored notes carry their final state and
        // timestamps.
        service.save(result);
        // The response reuses the request header and bank batch ID, so the caller sees the
        // bizSeqID set at the start.
        EBBankNotePayableResponse response = new EBBankNotePayableResponse();
        response.setHeader(request.getHeader());
        response.setNotePayableInfos(result);
        response.setBankBatchSeqID(request.getBankBatchSeqID());
        return response;
    }
}
