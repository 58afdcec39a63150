/*
 * Submits one batch of receivable notes to a bank plugin and stores the resulting states. A task
 * wraps a request and its context, and doBiz passes them to submitNotePayable. That method moves
 * the batch from PACKAGED to SUBMITTING and calls the plugin chosen by bank version and class
 * name. It then maps any send error or exception to FAIL or UNKNOWN, releases the file and cache
 * locks, stamps times and states, saves the records and wraps them in a new response.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.cache.CachePayableStorage;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.MDC;

/**
 * Holds the request and context from construction until the task framework calls doBiz.
 */
public class BankNoteReceivableTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankNoteReceivableTask.class);
    private BankNoteReceivableRequest request;
    private EBContext context;

    public BankNoteReceivableTask(BankNoteReceivableRequest bankNoteReceivableRequest, EBContext ebContext) {
        this.request = bankNoteReceivableRequest;
        this.context = ebContext;
    }

    /**
     * Returns the submission response, or null when there was nothing to submit.
     */
    @Override
    public Object doBiz() {
        EBBankNoteReceivableResponse tPayResponse = submitNotePayable(request, context);
        return tPayResponse;
    }

    public EBBankNoteReceivableResponse submitNotePayable(BankNoteReceivableRequest request, EBContext context) {
        // A new sequence is generated on every call, but it is used only when the header has no
        // business sequence ID.
        String bizSeqID = Sequence.gen18Sequence();

        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        context.setBizName("noteReceivable");
        MDCUtil.clearBussinessMDC();
        // Business MDC values are cleared before they are rebuilt from the context, so tags from
        // an earlier task on the same thread do not leak into this log.
        MDCUtil.initMDC(context);

        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("应收票据开始处理");

        EBContext.setContext(context);
        logger.info("应收票据开始处理");

        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // An empty batch returns before the try, so no lock is taken, nothing is released and
        // nothing is saved.
        if (infos.isEmpty()) {
            return null;
        }

        // The first record stands for the whole batch: its batch IDs build the cache key and its
        // class name picks the plugin.
        String batchSeqId = infos.get(0).getBatchSeqId();
        String bankBatchSeqID = infos.get(0).getBankBatchSeqId();

        String key = "receivable_" + batchSeqId + "_" + bankBatchSeqID;
        NoteReceivableInfoService service = NoteReceivableInfoService.getInstance();
        String bankVersionID = context.getBankVersionID();
        String implClassName = infos.get(0).getImplClassName();
        FEPAccess access = null;

        List<NoteReceivableInfo> result =  new ArrayList<>(16);
        try {
            INoteReceivable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INoteReceivable.class, implClassName);
            logger.info("银行插件的实现类为：{}", pay.getClass());
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // Only the records the service returns from this PACKAGED to SUBMITTING switch go to
            // the bank. If none come back, another node is taken to own the batch, and the finally
            // block still releases the locks.
            infos = service.compareAndStateState(infos, PaymentState.PACKAGED, PaymentState.SUBMITTING);

            //获取到准备进行提交的数据,进行状态修改为提交中,然后再发送给银行
            if (Objects.isNull(infos) || infos.isEmpty()) {
                logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}", request.getBankBatchSeqID());
                return null;
            }
            request.setNoteReceivableInfos(infos);

            EBBankNoteReceivableResponse response = pay.pay(request);
            // The plugin can record a failure in the context instead of throwing. Such a failure
            // means the request may have reached the bank. Only ProxyCreateConnectionException is
            // marked FAIL; every other error leaves the records UNKNOWN so that their result can
            // be synced later.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable e = EBContext.getContext().getThrowableAfterSend();//获取调用过程中的异常
                logger.error("应付票据提交银行过程中出现异常", e);
                if (e instanceof EBServiceException) {
                    if ("ProxyCreateConnectionException".equals(((EBServiceException) e).getErrorCode())) {
                        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.FAIL, ResManager.loadKDString("获取分布式锁异常，请重新发起交易。", "BankNoteReceivableTask_4", "ebg-note-business"), "", "");
                    } else if ("ProxyConnectionException".equals(((EBServiceException) e).getErrorCode())) {
                        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNoteReceivableTask_5", "ebg-note-business"), "", "");
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNoteReceivableTask_5", "ebg-note-business"), "", "");
                    }
                    result = request.getNoteReceivableInfos();
                } else {
                    EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNoteReceivableTask_5", "ebg-note-business"), "", "");
                    result = request.getNoteReceivableInfos();
                }
            } else {
                // With no send error, the response and its detail list must both be non-null.
                // Otherwise checkState throws, and the catch below handles it.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空。", "BankNoteReceivableTask_6", "ebg-note-business"));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getNoteReceivableInfos()), ResManager.loadKDString("返回的明细不能为空。", "BankNoteReceivableTask_7", "ebg-note-business"));
                    result = response.getNoteReceivableInfos();
                }
            }
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("提交银行过程中出现异常，", e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));

            String errorMsg = ResManager.loadKDString("提交银行过程中出现异常","BankNoteReceivableTask_8", "ebg-note-business");
            // The message is the fixed prefix plus "," and the exception text. For example, a
            // 300-character result is cut to its first 250 characters.
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg += "," + e.getMessage();
            }
            if (!StringUtils.isEmpty(errorMsg) && errorMsg.length() > 250) {
                errorMsg = errorMsg.substring(0, 250);
            }
            if (e instanceof EBServiceException) {
                EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.FAIL, errorMsg, "", "");
            } else {
                EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, errorMsg, "", "");
            }
            result = request.getNoteReceivableInfos();
        } finally {
            //释放文件锁
            FEPAccessUtil.release(access);
            //释放分布式锁
            CachePayableStorage.release(key);
            MDC.put("bussiness_type", "bussiness_process");
        }

        // Records the bank marked SUCCESS get a finish time. Records still SUBMITTING after the
        // call become SUBMITED. Every non-null record gets a submit time.
        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach(r -> {
                if (r != null) {
                    if (r.getStatus() == PaymentState.SUCCESS.getId()) {
                        r.setPayFinishTime(LocalDateTime.now());
                    } else if (r.getStatus() == PaymentState.SUBMITTING.getId()) {
                        EBGNoteReceivableUtils.setPaymentState(r, PaymentState.SUBMITED, "", "", "");
                    }
                    r.setSubmitSuccessTime(LocalDateTime.now());
                    r.setSubmitSuccessTime(LocalDateTime.now());
                }
            });
        }

        // The result is saved on the success, send-error and exception paths alike, so state
        // changes made by the setPaymentState calls above are stored.
        service.save(result);

        // A fresh response carries the original header and bank batch ID around the final record
        // list.
        EBBankNoteReceivableResponse tPayResponse = new EBBankNoteReceivableResponse();
        tPayResponse.setHeader(request.getHeader());
        tPayResponse.setNoteReceivableInfos(result);
        tPayResponse.setBankBatchSeqID(request.getBankBatchSeqID());
        return tPayResponse;
    }

}
