/*
 * Carries the body of a receivable-note query request: a batch sequence ID and one reserved field,
 * both read through getters.
 */
package kd.ebg.note.common.entity.biz.querynotereceivable;

public class QueryNoteReceivableRequestBody {
    private String batchSeqId;
    private String reserved1;

    public QueryNoteReceivableRequestBody() {
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public String getReserved1() {
        return reserved1;
    }
}
