/*
 * Result batch for a payable-note query: a batch id, a list of QueryNotePayableDetail and a count.
 * Only setters are declared; totalCount is an int that reads 0 if never set.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import java.util.List;

public class QueryNotePayableBody {
    private String batchSeqId;
    private List<QueryNotePayableDetail> details;
    private int totalCount;

    public QueryNotePayableBody() {
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public void setDetails(List<QueryNotePayableDetail> details) {
        this.details = details;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
