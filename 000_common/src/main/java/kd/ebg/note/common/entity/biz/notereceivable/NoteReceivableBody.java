/*
 * Groups NoteReceivableDetail entries with a batch id, total amount and total count, and is the
 * body type of both NoteReceivableRequest and NoteReceivableResponse. The totals are stored as
 * given rather than computed from details; two lines of 50.00 would need totalCount 2 and
 * totalAmount "100.00" set by the caller.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import java.util.List;

public class NoteReceivableBody {
    private String batchSeqId;
    private List<NoteReceivableDetail> details;
    private String totalAmount;
    /**
     * A primitive int, so a body whose count was never set reads 0 even when details holds
     * entries.
     */
    private int totalCount;

    public NoteReceivableBody() {
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<NoteReceivableDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NoteReceivableDetail> details) {
        this.details = details;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
