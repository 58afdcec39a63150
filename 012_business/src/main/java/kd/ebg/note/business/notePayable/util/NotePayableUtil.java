/*
 * Prepares note-payable records for bank submission, stores them, and maps the bank's note and
 * circulation statuses back to payment states. preTreatment gives each record a routing key, the
 * plugin class names that will handle it, and the INITIAL state. insertPay stamps and saves the
 * records. reloadData and async work on batches (a set of record lists): they number the records
 * and total the amounts, then build one bank request and one EBContext per batch and hand it to a
 * per-customer thread pool. newTransactionDeal turns queried status codes into SUCCESS or SUBMITED
 * per sub-business type.
 */
package kd.ebg.note.business.notePayable.util;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;
import kd.ebg.note.business.cache.CachePayableStorage;
import kd.ebg.note.business.notePayable.BankNotePayableTask;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.atomic.INotePayablePretreat;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import net.sf.json.JSONObject;

public class NotePayableUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NotePayableUtil.class);

    /**
     * Changes each record in place. If preTreatmentEach throws for one record, the loop stops and
     * the earlier records keep their changes.
     */
    public static void preTreatment(List<NotePayableInfo> notePayableInfos) {
        for (NotePayableInfo info : notePayableInfos) {
            preTreatmentEach(info);
            logger.info("当前记录的付款路由信息为:" + info.getPackageKey());
        }
    }

    /**
     * The record is routed one of two ways. A bank-specific INotePayablePretreat plugin, if found,
     * fills the record itself. Otherwise a pay plugin and a query plugin are resolved and their
     * class names are stored on the record.
     */
    private static void preTreatmentEach(NotePayableInfo info) {
        StringBuilder packageKey = new StringBuilder();
        // Example key: acceptorAccNo=6222;detail_seq_id=D1;bizType=B;subBizType=remit_register; —
        // a null String field is appended as the text "null".
        packageKey.append("acceptorAccNo=").append(info.getAcceptorAccNo()).append(";")
                .append("detail_seq_id=").append(info.getDetailSeqId()).append(";")
                .append("bizType=").append(info.getBizType()).append(";")
                .append("subBizType=").append(info.getSubBizType()).append(";");
        info.setPackageKey(packageKey.toString());

        String bankVersionID = info.getBankVersionID();
        //加载路由实现类
        INotePayablePretreat pretreat = (INotePayablePretreat) BankBundleManager.getInstance().getImpl(bankVersionID, INotePayablePretreat.class, info);
        if (pretreat == null) {
            // Both plugins are looked up by the record's bank version. A missing pay plugin aborts
            // with a service exception before any class name is written.
            INotePayable pay = (INotePayable) BankBundleManager.getInstance().getImpl(bankVersionID, INotePayable.class, info);
            if (pay == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
            }
            IQueryNotePayable queryPayImpl = null;
            // The pay plugin can name its preferred query class, which is looked up by class name
            // first. The generic lookup by interface is only the fallback when no class is named
            // or the named one is not found.
            Class<?> queryPayImplClass = pay.defaultQueryClass();
            if (Objects.nonNull(queryPayImplClass)) {
                queryPayImpl = (IQueryNotePayable) BankBundleManager.getInstance().getImplByClassName(info.getBankVersionID(),
                        IQueryNotePayable.class, queryPayImplClass.getName());
            }
            if (Objects.isNull(queryPayImpl)) {
                queryPayImpl = (IQueryNotePayable) BankBundleManager.getInstance().getImpl(bankVersionID, IQueryNotePayable.class, info);
            }

            // The pay class name is written before the query plugin is checked. A record that then
            // fails on a missing query plugin still carries implClassName.
            info.setImplClassName(pay.getClass().getName());

            if (queryPayImpl == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
            }
            if (queryPayImpl.getClass() == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
            }
            info.setQueryImplClassName(queryPayImpl.getClass().getName());
        } else {
            pretreat.appendData(info);
        }

        // Runs on both the plugin and pretreat paths, so every record that gets through leaves
        // with the INITIAL state.
        info.setStatus(PaymentState.INITIAL.getId());
        info.setStatusName(PaymentState.INITIAL.getEnName());
        info.setStatusMsg(PaymentState.INITIAL.getCnName());
    }

    //存储数据库
    public static void insertPay(List<NotePayableInfo> notePayableInfos) {
        // One timestamp is taken for the whole call, so all records saved together share the same
        // insertTime.
        LocalDateTime insertTime = LocalDateTime.now();
        notePayableInfos.forEach(info -> {
            info.setInsertTime(insertTime);
            // The node ID comes from the Spring-managed SingleNodeIDGetter and records which node
            // inserted the row.
            info.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
        });
        // The whole list is saved in one service call after every record has been stamped.
        NotePayableInfoService.getInstance().save(notePayableInfos);
    }

    /**
     * For each batch, the amounts are summed first and then written to every record, along with a
     * 1-based serial number and the batch size. Example: amounts 100 and 250 give serials "1" and
     * "2", totalSize 2 and batchTotalAmount 350 on both. An empty batch is left unchanged, and the
     * same set is returned, mutated.
     */
    public static Set<List<NotePayableInfo>> reloadData(Set<List<NotePayableInfo>> set) {
        for (List<NotePayableInfo> infos : set) {
            BigDecimal amountCount = new BigDecimal(0);
            for (NotePayableInfo notePayableInfo : infos) {
                amountCount = amountCount.add(notePayableInfo.getAmount());
            }
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                info.setBankSerialNo(i + 1 + "");
                info.setTotalSize(infos.size());
                info.setBatchTotalAmount(amountCount);
            }
        }
        return set;
    }

    /**
     * 每个批次生成一个独立的EBContext，并提交到线程池处理
     */
    public static void async(Set<List<NotePayableInfo>> set, EBRequest request, BankAcnt acnt) {
        // loggerBankNo is optional trace data read from the request header's JSON extData. A parse
        // error or a non-String value is only logged and leaves the value empty.
        String extDate = request.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }
        for (List<NotePayableInfo> infos : set) {
            BankNotePayableRequest notePayableRequest = prepareBankPayRequest(infos, acnt);
            // Each batch must be non-empty: its first record supplies the bank version, customer,
            // batch IDs and total amount for the whole batch.
            NotePayableInfo notePayableInfo = infos.get(0);


            // Serial numbers are reassigned 1..n in list order, matching the numbering in
            // reloadData.
            for (int i = 0; i < infos.size(); i++) {
                NotePayableInfo info = infos.get(i);
                info.setBankSerialNo(i + 1 + "");
            }

            String bankVersion = notePayableInfo.getBankVersionID();
            String bizType = "notePayable";
            String customerId = notePayableInfo.getCustomID();
            String batchSeqId = notePayableInfo.getBatchSeqId();
            String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(request.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(request.getHeader().getLogBizSeqID());

            // With no trace number in extData, the first record's bank batch sequence ID is used
            // instead.
            if (StringUtils.isEmpty(loggerBankNo)) {
                loggerBankNo = notePayableInfo.getBankBatchSeqId();
            }


            // A new context is built for each batch because the task runs on a pool thread. The
            // bank login ID and logger sub-type are copied from the caller's current EBContext, so
            // one must be set when async is called.
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(logRequestSeqId)
                    .logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(notePayableInfo.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .loggerSubType(EBContext.getContext().getLogger_sub_type())
                    .build();

            String bankLoginId = notePayableRequest.getHeader().getAcnt().getBankLoginId();
            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            // This replaces the summed amount that prepareBankPayRequest set with the first
            // record's own totalAmount field.
            BigDecimal totalAmount = infos.get(0).getTotalAmount();
            notePayableRequest.setBankBatchSeqID(bankBatchSeqID);
            notePayableRequest.setNotePayableInfoList(infos);
            // 设置批次总金额
            notePayableRequest.setTotalAmount(totalAmount);
            // 设置批次总笔数
            notePayableRequest.setTotalCount(infos.size());
            context.setBankAcnt(acnt);
            EBContext.getContext().getBankLoginID();
            // Example: batchSeqId "B1" with bankBatchSeqID "K9" gives the lock key
            // "payable_B1_K9". If that key is already locked, this batch is skipped and no task is
            // submitted.
            String key = "payable_" + batchSeqId + "_" + bankBatchSeqID;
            if (CachePayableStorage.checkSubmitLock(key)) {
                logger.info(String.format("应付票据正在处理中，批次号为%s，任务不提交线程池", key));
                continue;
            }
            // The pool is selected by customer ID and by the bank login ID of the account loaded
            // in the request header.
            EBThreadPools.getNotePayable(customerId, bankLoginId).submit(new BankNotePayableTask(notePayableRequest, context));
        }
    }


    /**
     * For an empty list, the returned request has no header, count or amount. async would already
     * have failed on get(0) for such a batch.
     */
    private static BankNotePayableRequest prepareBankPayRequest(List<NotePayableInfo> notePayableInfos, BankAcnt acnt) {
        BankNotePayableRequest payableRequest = new BankNotePayableRequest();
        if (notePayableInfos.size() > 0) {
            NotePayableInfo Info = notePayableInfos.get(0);
            payableRequest.setNotePayableInfoList(notePayableInfos);
            payableRequest.setTotalCount(notePayableInfos.size());
            payableRequest.setTotalAmount(getTotalAmount(notePayableInfos));
            payableRequest.setBankBatchSeqID(Info.getBankBatchSeqId());
            payableRequest.setHeader(getHeader(Info, acnt));
        }
        return payableRequest;
    }

    /**
     * The header takes the account reloaded by account number and customer ID, not the passed
     * object. Its currency is converted to the bank's own code for this bank version and customer.
     */
    private static BankHeader getHeader(NotePayableInfo info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankAcnt.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(),
                info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // The bank batch sequence ID serves as the business sequence, while the batch sequence ID
        // goes into the logging sequence. The log request ID is the current time in milliseconds.
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankNotePayableTask");
        header.setClientVersion("1.0");
        return header;
    }

    /**
     * A null list returns 0.00. The starting scale of 2 keeps at least two decimals in the result,
     * e.g. 0.00 + 1.5 + 2 = 3.50.
     */
    public static BigDecimal getTotalAmount(List<NotePayableInfo> notePayableInfos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if (!Objects.isNull(notePayableInfos)) {
            for (NotePayableInfo info : notePayableInfos) {
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }


    /**
     * 按子业务类型及票据状态、流通状态设置付款状态
     */
    public static void newTransactionDeal(List<NotePayableInfo> notePayableInfos) {
        // A record whose sub-business type matches no branch keeps its current state. The
        // sub-business type, note status and circulation status are called with equals and must be
        // non-null when reached.
        for (NotePayableInfo info : notePayableInfos) {
            // Any of three note/circulation status pairs counts as success for a registration.
            // Example: CS03 with TF0303 gives SUCCESS, while CS03 with TF0102 gives SUBMITED.
            if (info.getSubBizType().equals("remit_register")) {
                //登记新
                if (info.getNoteStatus().equals("CS01") && info.getCirStatus().equals("TF0101")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else if (info.getNoteStatus().equals("CS02") && info.getCirStatus().equals("TF0101")) {
                    //登记、背书新成功
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else if (info.getNoteStatus().equals("CS03") && (info.getCirStatus().equals("TF0301") || info.getCirStatus().equals("TF0303"))) {
                    //登记、收票、持有新，成功
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            }
            // A new if-chain starts here, so a remit_register record also passes through these
            // checks. None of them match it, so its state from the block above stands.
            if (info.getSubBizType().equals("remit_accept")) {//背书
                //登记、背书新成功
                if (info.getNoteStatus().equals("CS02") && info.getCirStatus().equals("TF0101")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_receive")) {//收票
                //登记、收票、持有新，成功
                if (info.getNoteStatus().equals("CS03") && (info.getCirStatus().equals("TF0301") || info.getCirStatus().equals("TF0303"))) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_revocation")) {//撤回
                if (info.getNoteStatus().equals("CS05") && info.getCirStatus().equals("TF0501")) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                }
            } else if (info.getSubBizType().equals("remit_cancle")) {//作废
                //修改、作废、登记新成功
                if (info.getOperationCode().equals("02")) {
                    if (info.getNoteStatus().equals("CS01") && info.getCirStatus().equals("TF0101")) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                    }
                    //修改、作废、登记、背书新 成功
                } else if (info.getOperationCode().equals("03")) {
                    if (info.getNoteStatus().equals("CS02") && info.getCirStatus().equals("TF0101")) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "");
                    } else {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "", "");
                    }
                }
            }
        }
    }
}
