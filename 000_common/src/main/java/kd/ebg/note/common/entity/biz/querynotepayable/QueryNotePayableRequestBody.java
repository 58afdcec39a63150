/*
 * Carries the body of a payable-note query request: a batch sequence ID and one reserved field,
 * both read through getters.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

public class QueryNotePayableRequestBody {
    private String batchSeqId;
    private String reserved1;

    public QueryNotePayableRequestBody() {
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public String getReserved1() {
        return reserved1;
    }
}
