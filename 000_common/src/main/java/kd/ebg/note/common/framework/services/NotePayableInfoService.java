/*
 * Keeps payable notes behind one shared instance. Every public method synchronizes on that
 * instance, so a save, a query or a compare-and-set runs as one step without interleaving with
 * another. Rows are looked up by id in compareAndStateState and scanned linearly for every other
 * query. compareAndStateState is the one method that changes stored rows in place.
 */
package kd.ebg.note.common.framework.services;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据的存储: 内存中按 id 存放每张票据的一份拷贝, 查询返回拷贝.
 */
public class NotePayableInfoService {

    private static final NotePayableInfoService INSTANCE = new NotePayableInfoService();

    /**
     * LinkedHashMap keeps first-insertion order, and overwriting an existing id keeps that id's
     * original position. The long id is boxed to Long as the key.
     */
    private final Map<Object, NotePayableInfo> rows = new LinkedHashMap<>();

    private NotePayableInfoService() {
    }

    public static NotePayableInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 新增或按 id 覆盖
     */
    public synchronized void save(List<NotePayableInfo> infos) {
        if (infos == null) {
            return;
        }
        for (NotePayableInfo info : infos) {
            if (info != null) {
                // A later info with the same id replaces the earlier row. Null entries are
                // skipped, and a null list does nothing.
                rows.put(info.getId(), RowCopier.copy(info));
            }
        }
    }

    public synchronized List<NotePayableInfo> selectByBatchSeqID(String batchSeqID) {
        List<NotePayableInfo> result = new ArrayList<>();
        for (NotePayableInfo row : rows.values()) {
            // Objects.equals lets a null batchSeqID match rows whose batch ID is also null.
            if (Objects.equals(row.getBatchSeqId(), batchSeqID)) {
                result.add(RowCopier.copy(row));
            }
        }
        return result;
    }

    public synchronized boolean batchSeqIDExist(String batchSeqID) {
        for (NotePayableInfo row : rows.values()) {
            if (Objects.equals(row.getBatchSeqId(), batchSeqID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 状态为 status 且插入时间在 [from, to] 之间的票据
     */
    public synchronized List<NotePayableInfo> findByStatusAndInsertTime(int status, LocalDateTime from, LocalDateTime to) {
        List<NotePayableInfo> result = new ArrayList<>();
        for (NotePayableInfo row : rows.values()) {
            LocalDateTime insertTime = row.getInsertTime();
            // Both ends of the range are inclusive, and rows without an insertTime never match.
            // The status argument is boxed for the comparison, so a row whose status is null never
            // matches.
            if (Objects.equals(row.getStatus(), status) && insertTime != null
                    && !insertTime.isBefore(from) && !insertTime.isAfter(to)) {
                result.add(RowCopier.copy(row));
            }
        }
        return result;
    }

    /**
     * 只把存储中状态仍为 expect 的票据改为 update; 返回改成功的那些票据(调用方的对象, 状态已同步改为 update)
     */
    public synchronized List<NotePayableInfo> compareAndStateState(List<NotePayableInfo> infos, PaymentState expect, PaymentState update) {
        List<NotePayableInfo> changed = new ArrayList<>();
        for (NotePayableInfo info : infos) {
            NotePayableInfo row = rows.get(info.getId());
            // For example, two callers both try to move the same rows from PACKAGED (1) to
            // SUBMITTING (2). The lock lets the first caller change them; the second then sees
            // status 2 and gets an empty list.
            if (row != null && Objects.equals(row.getStatus(), expect.getId())) {
                setState(row, update);
                // The stored row and the caller's object each receive their own now(), so their
                // updateTime values can differ slightly.
                setState(info, update);
                changed.add(info);
            }
        }
        return changed;
    }

    /**
     * Keeps status, statusName and statusMsg in step with a single PaymentState.
     */
    private static void setState(NotePayableInfo info, PaymentState state) {
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(state.getCnName());
        info.setUpdateTime(LocalDateTime.now());
    }
}
