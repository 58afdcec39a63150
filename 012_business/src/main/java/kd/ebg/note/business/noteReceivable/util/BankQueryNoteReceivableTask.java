package kd.ebg.note.business.noteReceivable.util;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.slf4j.MDC;

/**
 * Queries the bank for the result of an already submitted receivable note batch, records the sync
 * details, and saves the returned states.
 */
public class BankQueryNoteReceivableTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryNoteReceivableTask.class);
    private BankNoteReceivableRequest request;
    private EBContext context;

    public BankQueryNoteReceivableTask(BankNoteReceivableRequest bankNoteReceivableRequest, EBContext EBContext) {
        this.request = bankNoteReceivableRequest;
        this.context = EBContext;
    }

    /**
     * Minimum gap between bank queries for the same batch, unless the query is forced.
     */
    private static final int QUERY_PAY_INTERVAL_MINUTES = 1;

    @Override
    public Object doBiz() {
        EBBankNoteReceivableResponse tPayResponse = submitQueryNotePayable(request, context);
        return tPayResponse;
    }
    /**
     * 查询银行的付款结果
     */
    public EBBankNoteReceivableResponse submitQueryNotePayable(BankNoteReceivableRequest request, EBContext context) {
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        String customId = request.getHeader().getCustomerID();
        String batchSeqID = request.getBankBatchSeqID();
        // The key is the customer id plus the bank batch sequence id. A true result from
        // checkRepeatQuery means a query on this key is already running, so the request's own
        // records are echoed back without contacting the bank.
        String key = customId + batchSeqID + "queryNoteReceivable";;
        boolean keyHeld = false;
        try {
            if (CacheQueryPayStorage.checkRepeatQuery(key)) {
                //存在重复发起同步操作
                logger.info("当前批次正在向银行发起同步，本次同步不生效");
                EBBankNoteReceivableResponse tPayResponse = new EBBankNoteReceivableResponse();
                tPayResponse.setHeader(request.getHeader());
                tPayResponse.setNoteReceivableInfos(request.getNoteReceivableInfos());
                tPayResponse.setBankBatchSeqID(request.getBankBatchSeqID());
                return tPayResponse;
            }
            // Set only after the repeat check passes, so a rejected duplicate never releases the
            // key held by the running query.
            keyHeld = true;
            context.setBizName("queryNoteReceivable");
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);

            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("应收票据同步开始处理");
            logger.info("应收票据同步开始处理");

            EBContext.setContext(context);
            List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
            if (infos.isEmpty()) {
                return null;
            }

            // The first record's status stands for the batch. PACKAGED or INITIAL means nothing
            // has reached the bank yet.
            PaymentState state = PaymentState.getEnumById(infos.get(0).getStatus());
            if (PaymentState.PACKAGED == state || PaymentState.INITIAL == state) {
                logger.info("当前信息还未提交到银行，不允许从银行查询付款状态");
                return null;
            }

            String reserved1 = request.getReserved1();
            // "unittest" and "forceQuery" bypass the interval. Example: last sync at 10:00:30 and
            // now 10:01:00 gives 10:00:00, which is before 10:00:30, so the query is skipped. At
            // 10:01:31 it runs.
            if (!"unittest".equals(reserved1) && !"forceQuery".equals(reserved1)) {
                LocalDateTime lastQueryTime = infos.get(0).getLastSyncTime();
                if (Objects.nonNull(lastQueryTime) && LocalDateTime.now().plusMinutes(-QUERY_PAY_INTERVAL_MINUTES).isBefore(lastQueryTime)) {
                    logger.info(QUERY_PAY_INTERVAL_MINUTES + "分钟内已经从银行同步过了,本次不再从银行查询");
                    return null;
                }
            }

            List<NoteReceivableInfo> result = null;
            String bankVersionID = context.getBankVersionID();
            String implClassName = infos.get(0).getQueryImplClassName();

            EBGNoteReceivableUtils.setPaymentUpdateTimeAndStatus(infos, LocalDateTime.now());
            // The result defaults to the request's records, so they are still saved when the bank
            // call fails.
            result = infos;

            request.setNoteReceivableInfos(infos);

            IQueryNoteReceivable queryNotePayable;
            FEPAccess access=null;
            try {
                queryNotePayable = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IQueryNoteReceivable.class, implClassName);
                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                EBBankNoteReceivableResponse response = queryNotePayable.queryPay(request);
                // A failure recorded after sending leaves the outcome UNKNOWN and keeps the
                // request's records as the result.
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                    EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankQueryNoteReceivableTask_0", "ebg-note-business"), "","");
                } else {
                    Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空。", "BankQueryNoteReceivableTask_1", "ebg-note-business"));
                    if (response != null) {
                        Preconditions.checkState(Objects.nonNull(response.getNoteReceivableInfos()), ResManager.loadKDString("返回的 应付票据明细不能为空。", "BankQueryNoteReceivableTask_2", "ebg-note-business"));
                        result = response.getNoteReceivableInfos();
                    }
                }
            } catch (Exception e) {
                MDC.put("bussiness_type", "bussiness_process");
                EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.UNKNOWN,  ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankQueryNoteReceivableTask_0", "ebg-note-business"), "","");
                logger.error("同步应付票据过程中出现异常", e.getMessage());
                logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            } finally {
                //释放文件锁
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
            LocalDateTime queryTime = LocalDateTime.now();
            if (request != null) {
                result.forEach(info -> {
                    info.setLastSyncTime(queryTime);
                    info.setLastSyncRequestSeq(context.getRequestSeqID());
                    // A null sync count counts as 0, so it becomes 1; a count of 4 becomes 5.
                    info.setSyncCount(Integer.parseInt(Objects.toString(info.getSyncCount(), "0")) + 1);
                    info.setUpdateTime(LocalDateTime.now());
                    // Both SUCCESS and FAIL are final states here, so each gets a finish time.
                    if (info.getStatus() == PaymentState.SUCCESS.getId() || info.getStatus() == PaymentState.FAIL.getId()) {
                        info.setPayFinishTime(LocalDateTime.now());
                    }
                });
            }

            NoteReceivableInfoService service = NoteReceivableInfoService.getInstance();
            if (result != null) {
                service.save(result);
            } else {
                result = request.getNoteReceivableInfos();
                service.save(result);
            }

            EBBankNoteReceivableResponse tPayResponse = new EBBankNoteReceivableResponse();
            tPayResponse.setHeader(request.getHeader());
            tPayResponse.setNoteReceivableInfos(result);
            tPayResponse.setBankBatchSeqID(request.getBankBatchSeqID());
            return tPayResponse;
        } catch (Throwable e) {
            logger.error("BankQueryNoteReceivableTask error", e);
            return null;// 正常不走到这里的
        } finally {
            if (keyHeld) {
                CacheQueryPayStorage.releaseKey(key);
            }
        }
    }
}
