/*
 * Prepares and starts result syncing for receivable notes. setOfPay groups notes by bank batch
 * sequence id and query class, keeping input order, and cuts each group by the query service's
 * batch size. For each group, async then builds a fresh EBContext with biz name
 * "queryNoteReceivable". It also builds a query request whose header is rebuilt from the first
 * note and the account. Finally it submits a BankQueryNoteReceivableTask to the pool for the
 * note's customer and bank login id.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据同步: 按银行批次分组, 每个银行批次一个同步任务提交到线程池
 */
public class QueryNoteReceivableUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteReceivableUtil.class);

    /**
     * 按银行批次号(及查询实现类)分组, 保持原顺序; 每组再按查询实现类的批量大小拆分
     */
    public static Set<List<NoteReceivableInfo>> setOfPay(List<NoteReceivableInfo> infos) {
        Map<String, List<NoteReceivableInfo>> groups = new LinkedHashMap<>();
        for (NoteReceivableInfo info : infos) {
            // Null ids join as the text "null", so notes without a bank batch id share one group
            // per query class.
            String key = info.getBankBatchSeqId() + "|" + info.getQueryImplClassName();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(info);
        }
        Set<List<NoteReceivableInfo>> set = new LinkedHashSet<>();
        for (List<NoteReceivableInfo> group : groups.values()) {
            // The plugin is looked up with the first note's bank version id; every note in the
            // group shares the same query class name.
            IQueryNoteReceivable query = BankBundleManager.getInstance().getImplByClassName(group.get(0).getBankVersionID(),
                    IQueryNoteReceivable.class, group.get(0).getQueryImplClassName());
            // No plugin, or a batch size below 1, keeps the group whole; otherwise a batch size of
            // 2 turns notes A, B, C into [A, B] and [C]. Each part is copied because partition
            // returns views of the group.
            for (List<NoteReceivableInfo> part : query == null || query.getBatchSize() < 1 ? Collections.singletonList(group) : Lists.partition(group, query.getBatchSize())) {
                set.add(new ArrayList<>(part));
            }
        }
        // Every list holds at least one note, which async relies on when it reads the first note;
        // empty input gives an empty set.
        return set;
    }

    public static void async(Set<List<NoteReceivableInfo>> set, EBRequest request, BankAcnt acnt, String reserved1) {
        for (List<NoteReceivableInfo> infos : set) {
            NoteReceivableInfo info = infos.get(0);
            // The biz name starts with "query", the prefix EBGNotePayableUtils checks on the
            // current context to choose between appending and replacing bank messages.
            String bizType = "queryNoteReceivable";
            // Bank login id and logger sub type are copied from the calling thread's context, so
            // async must run where EBContext.getContext() is set; request.getHeader() must not be
            // null either.
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(info.getCustomID())
                    .requestSeqID(String.valueOf(request.getHeader().getRequestSeqID()))
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID(info.getBankVersionID())
                    .bizSeqID(info.getBatchSeqId())
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(String.valueOf(request.getHeader().getLogRequestSeqID()))
                    .logBizSeqID(String.valueOf(request.getHeader().getLogBizSeqID()))
                    .loggerBatchNo(info.getBatchSeqId())
                    .loggerDetailNo(info.getBankBatchSeqId())
                    .loggerBankNo(info.getBankBatchSeqId())
                    .loggerSubType(EBContext.getContext().getLogger_sub_type())
                    .build();
            // The account passed in is set on the new context, not the one getHeader may look up.
            context.setBankAcnt(acnt);

            BankNoteReceivableRequest queryRequest = new BankNoteReceivableRequest();
            queryRequest.setHeader(getHeader(info, acnt));
            queryRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            queryRequest.setNoteReceivableInfos(infos);
            queryRequest.setTotalCount(infos.size());
            queryRequest.setTotalAmount(NoteReceivableUtil.getTotalAmount(infos));
            queryRequest.setReserved1(reserved1);
            logger.info("提交应收票据同步任务，银行批次号：" + info.getBankBatchSeqId());
            // The pool key uses the login id of the header's account, which may be the looked-up
            // account rather than the argument.
            String bankLoginId = queryRequest.getHeader().getAcnt().getBankLoginId();
            EBThreadPools.getNoteReceivable(info.getCustomID(), bankLoginId).submit(new BankQueryNoteReceivableTask(queryRequest, context));
        }
    }

    private static BankHeader getHeader(NoteReceivableInfo info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        // Looks up the stored account for the same account number and customer and falls back to
        // the passed account when none is found; its currency is converted to the bank's code for
        // the note's bank version.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(bankAcnt.getAccNo(), info.getCustomID());
        if (acnt == null) {
            acnt = bankAcnt;
        }
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID()));
        header.setBankLoginID(info.getBankLoginID());
        header.setBankVersionID(info.getBankVersionID());
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // The bank batch sequence id becomes the biz sequence id and the note's batch sequence id
        // becomes the log one; request ids are generated fresh for each header.
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankQueryNoteReceivableTask");
        header.setClientVersion("1.0");
        return header;
    }
}
