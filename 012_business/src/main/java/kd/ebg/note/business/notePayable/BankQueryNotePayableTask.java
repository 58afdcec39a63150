/*
 * Runs one bank status query for a batch of note payable records, with doBiz handing the stored
 * request and context to submitQueryNotePayable. A cache key built from the customer and batch IDs
 * guards against overlapping queries. The key is released in the outer finally only when this call
 * got past that check. The query is skipped for an empty list, for records still PACKAGED or
 * INITIAL, and for records synced within the last minute unless reserved1 bypasses that. Otherwise
 * the bank plugin is called under an FEPAccessUtil lock, and a send failure marks the records
 * UNKNOWN. Sync fields are then stamped, and the records are saved and returned in a new response.
 */
package kd.ebg.note.business.notePayable;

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
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.util.CacheQueryPayStorage;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.slf4j.MDC;

/**
 * Keeps the request and context given to the constructor, and doBiz runs the query on exactly
 * these.
 */
public class BankQueryNotePayableTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryNotePayableTask.class);
    private BankNotePayableRequest request;
    private EBContext context;

    /**
     * Minimum gap between bank queries for the same records, compared against the first record's
     * last sync time.
     */
    private static final int QUERY_PAY_INTERVAL_MINUTES = 1;

    public BankQueryNotePayableTask(BankNotePayableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        EBBankNotePayableResponse response = submitQueryNotePayable(request, context);
        return response;
    }

    public EBBankNotePayableResponse submitQueryNotePayable(BankNotePayableRequest request, EBContext context) {
        // The generated ID is written to the header only when the caller left it empty, but the
        // start log below always prints this new value.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        String customId = request.getHeader().getCustomerID();
        String batchSeqID = request.getBankBatchSeqID();
        // Customer and batch IDs are joined with no separator, so customer C1 and batch B7 give
        // C1B7queryNotePayable.
        String key = customId + batchSeqID + "queryNotePayable";
        // Stays false on the early echo path, so the finally block does not release a key this
        // call never took.
        boolean keyHeld = false;
        try {
            // When the check returns true, the request's own header, records and batch ID are
            // echoed back without contacting the bank or saving anything.
            if (CacheQueryPayStorage.checkRepeatQuery(key)) {
                EBBankNotePayableResponse response = new EBBankNotePayableResponse();
                response.setHeader(request.getHeader());
                response.setNotePayableInfos(request.getNotePayableInfoList());
                response.setBankBatchSeqID(request.getBankBatchSeqID());
                return response;
            }
            keyHeld = true;
            context.setBizName("queryNotePayable");
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("开始进行应付票据同步业务处理,{}", bizSeqID);
            EBContext.setContext(context);
            List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
            // An empty list returns null, and the finally block still releases the key.
            if(notePayableInfos.isEmpty()){
                return null;
            }
            // The first record's status stands for the whole batch; PACKAGED or INITIAL means
            // nothing has been sent yet, so there is no bank result to fetch.
            PaymentState state = PaymentState.getEnumById(notePayableInfos.get(0).getStatus());
            if (PaymentState.PACKAGED == state || PaymentState.INITIAL == state) {
                logger.info("当前信息还未提交到银行，不允许从银行查询付款状态");
                return null;
            }

            //需要校验是哪个触发器，提供强制查询和单测跳过这个时间控制
            String reserved1 = request.getReserved1();
            // The values unittest and forceQuery skip the one-minute throttle; any other value,
            // including null, applies it.
            if (!"unittest".equals(reserved1) && !"forceQuery".equals(reserved1)) {
                LocalDateTime lastQueryTime = notePayableInfos.get(0).getLastSyncTime();
                // At 10:05:30 the cutoff is 10:04:30, so a last sync at 10:04:50 skips the query
                // and one at 10:04:00 lets it run; a null last sync time always runs.
                if (Objects.nonNull(lastQueryTime) && LocalDateTime.now().plusMinutes(-QUERY_PAY_INTERVAL_MINUTES).isBefore(lastQueryTime)) {
                    logger.info("1分钟内已经从银行同步过了,本次不再从银行查询");
                    return null;
                }
            }

            List<NotePayableInfo> result = null;
            String bankVersionID = context.getBankVersionID();
            String implClassName = notePayableInfos.get(0).getQueryImplClassName();

            // The list is updated before the bank call, so these changes are part of what is saved
            // even when the call fails and the request list is stored instead of a bank result.
            EBGNotePayableUtils.setPaymentUpdateTimeAndStatus(notePayableInfos, LocalDateTime.now());
            logger.info("发送银行前数量：" + notePayableInfos.size() + "票据状态：" + notePayableInfos.get(0).getStatus());
            request.setNotePayableInfoList(notePayableInfos);
            // Declared outside the try so the finally block can pass it to release whether or not
            // the lock was reached.
            FEPAccess access = null;
            try {
                // The plugin is chosen by bank version and by the query class name stored on the
                // first record.
                IQueryNotePayable queryNotePayable = BankBundleManager.getInstance().getImplByClassName(bankVersionID,
                        IQueryNotePayable.class, implClassName);
                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                logger.info("获取到前置机锁");
                EBBankNotePayableResponse response = queryNotePayable.queryPay(request);
                logger.info("插件处理成功票据状态：" + notePayableInfos.get(0).getStatus());
                // A throwable recorded in the context after sending means the bank outcome is
                // unknown, so the records are marked UNKNOWN and result stays null.
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                    EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(),
                            PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankQueryNotePayableTask_0", "ebg-note-business", new Object[0]), "", "");
                } else {
                    // A null response or detail list throws IllegalStateException, which the catch
                    // below turns into the UNKNOWN state.
                    Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空。", "BankQueryNotePayableTask_1", "ebg-note-business", new Object[0]));
                    if (response != null) {
                        Preconditions.checkState(Objects.nonNull(response.getNotePayableInfos()), ResManager.loadKDString("返回的 应付票据明细不能为空。", "BankQueryNotePayableTask_2", "ebg-note-business", new Object[0]));
                        result = response.getNotePayableInfos();
                    }
                }
            } catch (Throwable e) {
                MDC.put("bussiness_type", "bussiness_process");
                EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(),
                        PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankQueryNotePayableTask_0", "ebg-note-business", new Object[0]), "", "");
                logger.error("同步应付票据过程中出现异常", e.getMessage());
                logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            } finally {
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }

            //后置处理
            LocalDateTime queryTime = LocalDateTime.now();
            if (result != null) {
                result.stream().forEach(notePayableInfo1 -> {
                    logger.info("同步的批次号为：" + notePayableInfo1.getBankBatchSeqId()
                             +",同步后票据状态：" + notePayableInfo1.getStatus() + notePayableInfo1.getBankMsg()
                             + ",票号：" + notePayableInfo1.getBillNo());
                    notePayableInfo1.setLastSyncTime(queryTime);
                    notePayableInfo1.setLastSyncRequestSeq(context.getRequestSeqID());
                    // A null count becomes 0 before adding one, so null gives 1 and 3 gives 4.
                    notePayableInfo1.setSyncCount(Integer.parseInt(Objects.toString(notePayableInfo1.getSyncCount(), "0")) + 1);
                    notePayableInfo1.setUpdateTime(LocalDateTime.now());
                    // Only SUCCESS and FAIL get a finish time; other states stay open for later
                    // syncs.
                    if (notePayableInfo1.getStatus() == PaymentState.SUCCESS.getId() || notePayableInfo1.getStatus() == PaymentState.FAIL.getId()) {
                        notePayableInfo1.setPayFinishTime(LocalDateTime.now());
                    }
                });
            }
            NotePayableInfoService service = NotePayableInfoService.getInstance();
            // Either the bank's records or, after a failure, the request's own records are saved,
            // so a status change is persisted in both cases.
            if (result != null) {
                service.save(result);
            } else {
                //如果是异常，不管 提交之前 还是之后 都要把状态更新保存
                result = request.getNotePayableInfoList();
                service.save(result);
            }


            //返回只会处理状态，其它信息相关不变
            EBBankNotePayableResponse response = new EBBankNotePayableResponse();
            response.setHeader(request.getHeader());
            response.setNotePayableInfos(result);
            response.setBankBatchSeqID(request.getBankBatchSeqID());
            return response;
        } catch (Throwable e) {
            logger.error("BankQueryNotePayableTask error", e);
            return null;
        } finally {
            if (keyHeld) {
                CacheQueryPayStorage.releaseKey(key);
            }
        }
    }
}
