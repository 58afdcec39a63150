/*
 * Prepares note-receivable records for bank submission, stores them, and hands them to worker
 * threads in batches. preTreatment gives each record a package key, its bank implementation
 * routing and INITIAL status. insertPay stamps and saves the records. reloadData numbers each
 * batch's records and stores the batch size and amount total on each one. async builds one bank
 * request and one logging context per batch and submits a BankNoteReceivableTask unless that
 * batch's submit lock is already held. Records are changed in place throughout.
 */
package kd.ebg.note.business.noteReceivable.util;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;
import kd.ebg.note.business.cache.CachePayableStorage;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivablePretreat;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import net.sf.json.JSONObject;

public class NoteReceivableUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NoteReceivableUtil.class);


    /**
     * 预处理入口，包括查询和支付
     *
     * @param noteReceivableInfos
     */
    public static void preTreatment(List<NoteReceivableInfo> noteReceivableInfos) {
        // Each record is changed in place; if a record has no implementation the exception ends
        // the loop, and records already handled keep their new values.
        for (NoteReceivableInfo info : noteReceivableInfos) {
            preTreatmentEach(info);
            logger.info("当前记录的路由信息为:" + info.getPackageKey());

        }
    }

    private static void preTreatmentEach(NoteReceivableInfo info) {
        StringBuilder packageKey = new StringBuilder();
        // With sample values the key is
        // "acceptorAccNo=A1;detail_seq_id=D1;bizType=B;subBizType=S;", each pair ending in a
        // semicolon; a null field is appended as the text "null".
        packageKey.append("acceptorAccNo=").append(info.getAcceptorAccNo()).append(";")
                .append("detail_seq_id=").append(info.getDetailSeqId()).append(";")
                .append("bizType=").append(info.getBizType()).append(";")
                .append("subBizType=").append(info.getSubBizType()).append(";");
        info.setPackageKey(packageKey.toString());
        String bankVersionID = info.getBankVersionID();
        // A bank version that supplies a pretreatment implementation fills the record itself
        // through appendData, and the pay and query routing below is skipped.
        INoteReceivablePretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionID, INoteReceivablePretreat.class, info);
        if (pretreat == null) {
            // 预处理接口为空时，设置普通查询接口和普通支付接口
            INoteReceivable pay = BankBundleManager.getInstance().getImpl(bankVersionID, INoteReceivable.class, info);
            if (pay == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NoteReceivableUtil_0", "ebg-note-business"));
            }
            IQueryNoteReceivable queryPayImpl = null;
            // defaultQueryClass may return null, in which case the query implementation is found
            // only by routing.
            Class queryPayImplClass = pay.defaultQueryClass();
            // 优先按默认查询类取实现，取不到时再按银行版本路由取查询实现
            if (Objects.nonNull(queryPayImplClass)) {
                // Looks the query implementation up by the exact class name that the pay
                // implementation names.
                queryPayImpl = BankBundleManager.getInstance().getImplByClassName(info.getBankVersionID(), IQueryNoteReceivable.class, queryPayImplClass.getName());
            }
            if (Objects.isNull(queryPayImpl)) {
                queryPayImpl = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryNoteReceivable.class, info);
                // The query class name is written only when the routing fallback was used, not
                // when the default query class was found.
                info.setQueryImplClassName(queryPayImpl.getClass().getName());
            }
            info.setImplClassName(pay.getClass().getName());
        } else {
            pretreat.appendData(info);
        }
        // Both branches end here: the status id, English name and Chinese name all come from
        // PaymentState.INITIAL.
        info.setStatus(PaymentState.INITIAL.getId());
        info.setStatusName(PaymentState.INITIAL.getEnName());
        info.setStatusMsg(PaymentState.INITIAL.getCnName());
    }

    /**
     * 入库
     *
     * @param notePayableInfos
     */
    public static void insertPay(List<NoteReceivableInfo> notePayableInfos) {
        // One timestamp is taken before the loop, so every record saved in one call gets the same
        // insert time.
        LocalDateTime insertTime = LocalDateTime.now();
        notePayableInfos.forEach(info -> {
            info.setInsertTime(insertTime);
            // Stamps each record with this node's ID from the SingleNodeIDGetter bean.
            info.setEbgID(((SingleNodeIDGetter) SpringContextUtil.getBean(SingleNodeIDGetter.class)).nodeID());
        });
        // The whole list is saved in one call, after every record has been stamped.
        NoteReceivableInfoService.getInstance().save(notePayableInfos);
    }

    /**
     * 异步提交
     *
     * @param set
     * @param request
     * @param bankAcnt
     */
    public static void async(Set<List<NoteReceivableInfo>> set, NoteReceivableRequest request, BankAcnt bankAcnt) {
        // 获取日志跟踪号
        String extDate = request.getHeader().getExtData();
        // loggerBankNo stays empty when extData is null, has no such key, or cannot be parsed; a
        // parse or cast failure is only logged and does not stop submission.
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }
        // 明细信息加锁一起打包,锁的key为批次号+"_"+银行批次号
        for (List<NoteReceivableInfo> infos : set) {
            BankNoteReceivableRequest notePayableRequest = prepareBankPayRequest(infos, bankAcnt);
            // Each list must be non-empty, because the first record supplies the batch-level
            // values used below.
            NoteReceivableInfo receivableInfo = infos.get(0);
            for (int i = 0; i < infos.size(); i++) {
                NoteReceivableInfo info = infos.get(i);
                // Serial numbers are 1-based strings, so a batch of three records gets "1", "2"
                // and "3".
                info.setBankSerialNo((i + 1) + "");
            }
            String bankVersion = receivableInfo.getBankVersionID();
            String bizType = "noteReceivable";
            String customerId = receivableInfo.getCustomID();
            String batchSeqId = receivableInfo.getBatchSeqId();
            String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(request.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(request.getHeader().getLogBizSeqID());
            // 未传日志跟踪号时，每个批次使用自己的银行批次号
            String batchLoggerBankNo = loggerBankNo;
            // If no tracking number was passed, for example extData is null, each batch logs under
            // its own bank batch number, so batches do not share a tracking number.
            if (StringUtils.isEmpty(batchLoggerBankNo)) {
                batchLoggerBankNo = receivableInfo.getBankBatchSeqId();
            }
            // The bank login ID and logger sub type come from the calling thread's current
            // EBContext. The logger batch number is the batch sequence ID and the logger detail
            // number is the bank batch sequence ID.
            EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(customerId)
                    .requestSeqID(requestSeqId).bizName(bizType).subBizName(bizType).bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId).bankLoginID(EBContext.getContext().getBankLoginID()).
                            logRequestSeqID(logRequestSeqId).logBizSeqID(logBizSeqId).loggerBatchNo(batchSeqId).loggerDetailNo(receivableInfo.getBankBatchSeqId())
                    .loggerBankNo(batchLoggerBankNo).loggerSubType(EBContext.getContext().getLogger_sub_type()).build();
            context.setBankAcnt(bankAcnt);


            /**
             * 提交请求
             */
            String bankLoginId = notePayableRequest.getHeader().getAcnt().getBankLoginId();
            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            // This replaces the amount that prepareBankPayRequest summed from the records with the
            // total amount stored on the first record.
            BigDecimal totalAmount = infos.get(0).getTotalAmount();
            notePayableRequest.setBankBatchSeqID(bankBatchSeqID);
            notePayableRequest.setNoteReceivableInfos(infos);
            notePayableRequest.setTotalAmount(totalAmount);
            notePayableRequest.setTotalCount(infos.size());
            // With batch "B1" and bank batch "K9" the key is "receivable_B1_K9".
            String key = "receivable_" + batchSeqId + "_" + bankBatchSeqID;
            if (CachePayableStorage.checkSubmitLock(key)) {
                logger.info(String.format("应收票据正在处理中，批次号为%s，任务不提交线程池", key));
                // A held lock skips only this batch: no task is submitted for it and the loop goes
                // on to the next batch.
                continue;
            }
            // The thread pool is chosen by customer ID and bank login ID.
            EBThreadPools.getNoteReceivable(customerId, bankLoginId).submit(new BankNoteReceivableTask(notePayableRequest, context));
        }
    }

    /**
     * 构建请求
     *
     * @param noteReceivableInfos
     * @param acnt
     * @return
     */
    private static BankNoteReceivableRequest prepareBankPayRequest(List<NoteReceivableInfo> noteReceivableInfos, BankAcnt acnt) {
        BankNoteReceivableRequest payableRequest = new BankNoteReceivableRequest();
        // For an empty list the request is returned with no header, details or totals.
        if (noteReceivableInfos.size() > 0) {
            NoteReceivableInfo info = noteReceivableInfos.get(0);
            payableRequest.setNoteReceivableInfos(noteReceivableInfos);
            payableRequest.setTotalCount(noteReceivableInfos.size());
            payableRequest.setTotalAmount(getTotalAmount(noteReceivableInfos));
            payableRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            payableRequest.setHeader(getHeader(info, acnt));
        }
        return payableRequest;
    }

    /**
     * 计算总金额
     *
     * @param infos
     * @return
     */
    public static BigDecimal getTotalAmount(List<NoteReceivableInfo> infos) {
        // Starts at scale 2. For amounts 1.5 and 2.25 the steps are 0.00 → 1.50 → 3.75. A null
        // list returns 0.00.
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if (!Objects.isNull(infos)) {
            for (NoteReceivableInfo info : infos) {
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }


    /**
     * 获取bankHeader
     *
     * @param info
     * @param bankAcnt
     * @return
     */
    private static BankHeader getHeader(NoteReceivableInfo info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        // Reloads the account by account number and customer ID rather than using the passed
        // account, and its currency is converted to the bank's own code.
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
        // The header's business sequence ID is the bank batch number, while its log business
        // sequence ID is the batch sequence ID.
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        // Each header gets a millisecond timestamp as its log request ID and a newly generated
        // request sequence ID.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankNoteReceivableTask");
        header.setClientVersion("1.0");
        return header;
    }

    /**
     * 加载银行序号
     *
     * @param set
     * @return
     */
    public static Set<List<NoteReceivableInfo>> reloadData(Set<List<NoteReceivableInfo>> set) {
        for (List<NoteReceivableInfo> infos : set) {
            // Sums each batch separately. For amounts 100 and 50.5 both records get a batch total
            // of 150.5, a total size of 2 and serial numbers "1" and "2".
            BigDecimal amountCount = new BigDecimal(0);
            for (NoteReceivableInfo notePayableInfo : infos) {
                amountCount = amountCount.add(notePayableInfo.getAmount());
            }
            for (int i = 0; i < infos.size(); i++) {
                NoteReceivableInfo info = infos.get(i);
                info.setBankSerialNo((i + 1) + "");
                info.setTotalSize(infos.size());
                info.setBatchTotalAmount(amountCount);
            }
        }
        // Returns the same set it was given, with its records changed in place.
        return set;
    }
}
