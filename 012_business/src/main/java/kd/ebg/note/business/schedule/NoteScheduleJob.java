/*
 * Finds payable and receivable note records still in the PACKAGED state whose insert time lies
 * between eight hours and thirty minutes before the run, and queues them for resubmission to the
 * bank. Each kind is grouped by batch id plus bank batch id, and a group whose submit lock is held
 * in CachePayableStorage is skipped. Every other group has its JSON file lists parsed, then gets
 * an EBContext, logging MDC, request and header built from its first record, and is queued as a
 * task on a pool keyed by customer and bank login. Payables are handled before receivables, and
 * each pass catches any Throwable, so a failure in the first does not stop the second.
 */
package kd.ebg.note.business.schedule;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.cache.CachePayableStorage;
import kd.ebg.note.business.notePayable.BankNotePayableTask;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.BankNoteReceivableTask;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.file.FileList;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.slf4j.MDC;

public class NoteScheduleJob extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(NoteScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // limitTime30 is the newer, upper bound and limitTime8 the older, lower bound; a run at
        // 12:00 looks for records inserted between about 04:00 and 11:30. Records younger than
        // thirty minutes are left alone.
        LocalDateTime limitTime30 = LocalDateTime.now().minus(30, ChronoUnit.MINUTES);
        LocalDateTime limitTime8 = LocalDateTime.now().minus(8, ChronoUnit.HOURS);
        // The two passes are independent, since each catches its own errors, so the receivable
        // pass still runs when the payable pass fails.
        handlePayableSubmittingAgain(limitTime30, limitTime8);
        handleReceivableSubmittingAgain(limitTime30, limitTime8);
    }

    /**
     * 重新提交已打包、插入时间在8小时前至30分钟前之间的应收任务
     *
     * @param limitTime30 30分钟前
     * @param limitTime8  8小时前
     */
    private void handleReceivableSubmittingAgain(LocalDateTime limitTime30, LocalDateTime limitTime8) {

        try {
            // The older bound is passed before the newer one, matching the payable query.
            List<NoteReceivableInfo> noteReceivableInfos = NoteReceivableInfoService.getInstance().findByStatusAndInsertTime(PaymentState.PACKAGED.getId(), limitTime8, limitTime30);

            if (CollectionUtil.isNotEmpty(noteReceivableInfos)) {
                // Records of one bank submission share a key such as "B1_K9" for batch B1 and bank
                // batch K9. A null id still produces a key, because string concatenation turns it
                // into "null".
                Map<String, List<NoteReceivableInfo>> groupByBatchSeqId = noteReceivableInfos.stream().collect(Collectors.groupingBy(notePayableInfo -> notePayableInfo.getBatchSeqId() + "_" + notePayableInfo.getBankBatchSeqId()));

                for (Map.Entry<String, List<NoteReceivableInfo>> entry : groupByBatchSeqId.entrySet()) {

                    // The "receivable_" prefix keeps these lock keys apart from payable keys that
                    // have the same batch ids.
                    String key = "receivable_" + entry.getKey();

                    // When the key is reported as locked, the group is not queued on this run,
                    // which avoids sending the same batch to the bank twice. While the records
                    // stay PACKAGED and inside the time window, a later run may pick them up.
                    if (CachePayableStorage.checkSubmitLock(key)) {
                        logger.info(String.format("应收票据正在处理中，批次号为%s，任务不提交线程池", key));
                        continue;
                    }

                    List<NoteReceivableInfo> receivableInfos = entry.getValue();
                    for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
                        // Attachments are stored as JSON text in fileListTag and are turned back
                        // into FileList objects for the bank task. Records with an empty tag keep
                        // their current file list.
                        if (StringUtils.isNotEmpty(noteReceivableInfo.getFileListTag())) {
                            String fileListTag = noteReceivableInfo.getFileListTag();
                            List<FileList> fileLists = JsonUtil.json2Array(fileListTag, FileList.class);
                            noteReceivableInfo.setFileList(fileLists);
                        }
                    }

                    // Each group is submitted separately, so one group yields one bank task.
                    submitReceivable(receivableInfos);
                }
            }
        } catch (Throwable t) {
            logger.error("应收票据重新提交银行异常", t);
        }
    }

    /**
     * 重新提交已打包、插入时间在8小时前至30分钟前之间的应付任务
     *
     * @param limitTime30 30分钟前
     * @param limitTime8  8小时前
     */
    private void handlePayableSubmittingAgain(LocalDateTime limitTime30, LocalDateTime limitTime8) {

        try {
            List<NotePayableInfo> notePayableInfoListSubmitting = NotePayableInfoService
                .getInstance().findByStatusAndInsertTime(PaymentState.PACKAGED.getId(),
                    limitTime8, limitTime30);

            if (CollectionUtil.isNotEmpty(notePayableInfoListSubmitting)) {
                Map<String, List<NotePayableInfo>> groupByBatchSeqId = notePayableInfoListSubmitting.stream()
                    .collect(Collectors.groupingBy(
                        notePayableInfo1 -> notePayableInfo1.getBatchSeqId() + "_" +
                            notePayableInfo1.getBankBatchSeqId()));

                for (Map.Entry<String, List<NotePayableInfo>> entry : groupByBatchSeqId
                    .entrySet()) {

                    // Prefixing with "payable_" separates these locks from receivable groups that
                    // share the same batch and bank batch ids.
                    String key = "payable_" + entry.getKey();
                    // A locked group is skipped for this run only, and it can be resubmitted later
                    // if it is still PACKAGED and inside the window.
                    if (CachePayableStorage.checkSubmitLock(key)) {
                        logger.info(String.format("应付票据正在处理中，批次号为%s，任务不提交线程池", key));
                        continue;
                    }

                    List<NotePayableInfo> notePayableInfoList = entry.getValue();
                    for (NotePayableInfo notePayableInfo : notePayableInfoList) {
                        // The stored JSON file list is parsed back into objects so the payable
                        // task sends attachments along with the notes.
                        if (StringUtils.isNotEmpty(notePayableInfo.getFileListTag())) {
                            String fileListTag = notePayableInfo.getFileListTag();
                            List<FileList> fileLists = JsonUtil
                                .json2Array(fileListTag, FileList.class);
                            notePayableInfo.setFileList(fileLists);
                        }
                    }

                    submitPayable(notePayableInfoList);
                }
            }
        }catch (Throwable t){
            logger.error("应付票据重新提交银行异常",t);
        }
    }

    private void submitReceivable(List<NoteReceivableInfo> noteReceivableInfoList) {

        // The group's first record supplies the customer, bank, business type and batch ids shared
        // by the whole batch. The list is never empty, because groupingBy creates a group only for
        // a record that exists.
        NoteReceivableInfo receivableInfo = noteReceivableInfoList.get(0);
        String bankVersion = receivableInfo.getBankVersionID();
        String bizType = receivableInfo.getBizType();
        String customerId = receivableInfo.getCustomID();
        String batchSeqId = receivableInfo.getBatchSeqId();
        // This account carries only the drawer account number, login and bank version. The full
        // account record is loaded later in getHeader.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(receivableInfo.getDrawerAccNo());
        bankAcnt.setBankLoginId(receivableInfo.getBankLoginID());
        bankAcnt.setBankVersionId(bankVersion);
        String subBizType = receivableInfo.getSubBizType();
        String traceId = String.valueOf(System.currentTimeMillis());
        // The request sequence id is left empty, the log business sequence is freshly generated,
        // and the batch id and bank batch id are reused as logging batch, detail and bank numbers.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                .customID(customerId).requestSeqID("").bizName(bizType)
                .subBizName(subBizType).bankVersionID(bankVersion).bankLoginID(receivableInfo.getBankLoginID())
                .bizSeqID(batchSeqId).logBizSeqID(Sequence.gen18Sequence()).logRequestSeqID(traceId).loggerBatchNo(batchSeqId)
                .loggerDetailNo(receivableInfo.getBankBatchSeqId()).loggerBankNo(receivableInfo.getBankBatchSeqId()).build();
        context.setBankAcnt(bankAcnt);
        // The context has to be set before the MDC is initialised from it and before the task
        // captures it.
        EBContext.setContext(context);

        // Clearing earlier business MDC entries stops values from a previous group, handled on
        // this same thread, from showing up in this group's logs.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");

        BankNoteReceivableRequest notePayableRequest = prepareBankReceivableRequest(noteReceivableInfoList, bankAcnt);

        // Receivable tasks go to the same pool getter as payables, keyed by customer and bank
        // login id.
        EBThreadPools.getNotePayable(customerId, receivableInfo.getBankLoginID()).submit(new BankNoteReceivableTask(notePayableRequest, context));
    }

    /**
     * For an empty list the request is returned with nothing set. Otherwise it carries all
     * records, their count, their summed amount, and the bank batch id and header from the first
     * record.
     */
    private static BankNoteReceivableRequest prepareBankReceivableRequest(List<NoteReceivableInfo> noteReceivableInfos, BankAcnt acnt) {

        BankNoteReceivableRequest payableRequest = new BankNoteReceivableRequest();
        if (noteReceivableInfos.size() > 0) {
            NoteReceivableInfo info = noteReceivableInfos.get(0);
            payableRequest.setNoteReceivableInfos(noteReceivableInfos);
            payableRequest.setTotalCount(noteReceivableInfos.size());
            payableRequest.setTotalAmount(getTotalAmountReceivable(noteReceivableInfos));
            payableRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            payableRequest.setHeader(getHeader(info,acnt));
        }
        return payableRequest;
    }

    /**
     * Loads the stored account by account number and customer id so the header can carry the full
     * account and its currency converted to the bank's code. bizSeqID takes the bank batch id
     * while logBizSeqID takes the internal batch id, and each call generates a new request
     * sequence.
     */
    private static BankHeader getHeader(NoteReceivableInfo info,BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankAcnt.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankNoteReceivableTask");
        header.setClientVersion("1.0");
        return header;
    }

    /**
     * Starts at 0.00 and adds each amount; for amounts 100.5 and 20.25 the result is 120.75, with
     * the scale taken as the larger of the two. A null list gives 0.00, and a null amount makes
     * BigDecimal.add throw.
     */
    public static BigDecimal getTotalAmountReceivable(List<NoteReceivableInfo> infos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if(!Objects.isNull(infos)){
            for(NoteReceivableInfo info : infos){
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }


    private void submitPayable(List<NotePayableInfo> notePayableInfoList) {
        // The first record of the group supplies the values shared by the batch; groupingBy never
        // yields an empty list.
        NotePayableInfo paymentInfo = notePayableInfoList.get(0);
        String bankVersion = paymentInfo.getBankVersionID();
        String bizType = paymentInfo.getBizType();
        String customerId = paymentInfo.getCustomID();
        String batchSeqId = paymentInfo.getBatchSeqId();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(paymentInfo.getDrawerAccNo());
        bankAcnt.setBankLoginId(paymentInfo.getBankLoginID());
        bankAcnt.setBankVersionId(bankVersion);
        String subBizType = paymentInfo.getSubBizType();
        String traceId = String.valueOf(System.currentTimeMillis());
        // The context reuses the batch id for the business sequence and logging batch, and the
        // bank batch id for the detail and bank log numbers.
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                .customID(customerId).requestSeqID("").bizName(bizType)
                .subBizName(subBizType).bankVersionID(bankVersion).bankLoginID(paymentInfo.getBankLoginID())
                .bizSeqID(batchSeqId).logBizSeqID(Sequence.gen18Sequence()).logRequestSeqID(traceId).loggerBatchNo(batchSeqId)
                .loggerDetailNo(paymentInfo.getBankBatchSeqId()).loggerBankNo(paymentInfo.getBankBatchSeqId()).build();
        context.setBankAcnt(bankAcnt);
        EBContext.setContext(context);

        // Earlier MDC business fields are cleared first so that logs for this batch carry only its
        // own identifiers.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");

        BankNotePayableRequest notePayableRequest = prepareBankPayRequest(notePayableInfoList, bankAcnt);

        // The task runs on the pool for this customer and bank login, so the scheduler thread
        // moves on to the next group without waiting.
        EBThreadPools.getNotePayable(customerId, paymentInfo.getBankLoginID()).submit(new BankNotePayableTask(notePayableRequest, context));
    }

    /**
     * Builds the same request shape as the receivable path, and leaves it empty for an empty list.
     */
    private static BankNotePayableRequest prepareBankPayRequest(List<NotePayableInfo> notePayableInfos,BankAcnt acnt) {

        BankNotePayableRequest payableRequest = new BankNotePayableRequest();
        if (notePayableInfos.size() > 0) {
            NotePayableInfo info = notePayableInfos.get(0);
            payableRequest.setNotePayableInfoList(notePayableInfos);
            payableRequest.setTotalCount(notePayableInfos.size());
            payableRequest.setTotalAmount(getTotalAmount(notePayableInfos));
            payableRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            payableRequest.setHeader(getHeader(info,acnt));
        }
        return payableRequest;
    }

    /**
     * Sums the amounts starting from 0.00, so a null list yields 0.00; a null amount inside the
     * list raises an exception from BigDecimal.add.
     */
    public static BigDecimal getTotalAmount(List<NotePayableInfo> infos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if(!Objects.isNull(infos)){
            for(NotePayableInfo info : infos){
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }

    /**
     * Mirrors the receivable header but names the payable client. The account is loaded again from
     * the service so that its currency can be converted for the bank.
     */
    private static BankHeader getHeader(NotePayableInfo info, BankAcnt bankAcnt) {

        BankHeader header = new BankHeader();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankAcnt.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankNotePayableTask");
        header.setClientVersion("1.0");
        return header;
    }

}
