/*
 * Groups a batch of NotePayableDetail entries with a batch id, total amount and total count, and
 * serves as the body type of both NotePayableRequest and NotePayableResponse. Nothing here derives
 * the totals from the list: for three details of 100.00 each, the caller sets totalCount to 3 and
 * totalAmount to "300.00" itself.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import java.util.List;

public class NotePayableBody {
    private String batchSeqId;
    private List<NotePayableDetail> details;
    /**
     * Text, while each detail's amount is a BigDecimal, so a sum computed from the details must be
     * formatted before it is stored here.
     */
    private String totalAmount;
    private int totalCount;

    public NotePayableBody() {
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<NotePayableDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NotePayableDetail> details) {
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
