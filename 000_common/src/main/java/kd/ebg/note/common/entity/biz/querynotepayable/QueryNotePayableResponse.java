/*
 * Holds the result of a payable-note query as a request header plus a QueryNotePayableBody, each
 * filled in through its own setter.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import kd.ebg.egf.common.entity.base.EBRequestHeader;

public class QueryNotePayableResponse {
    private QueryNotePayableBody body;
    private EBRequestHeader header;

    public QueryNotePayableResponse() {
    }

    public void setBody(QueryNotePayableBody body) {
        this.body = body;
    }

    public void setHeader(EBRequestHeader header) {
        this.header = header;
    }
}
