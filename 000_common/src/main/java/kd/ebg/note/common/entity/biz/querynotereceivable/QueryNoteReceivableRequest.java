/*
 * Wraps a receivable-note query: the EBRequest base carries the shared request parts, and this
 * subclass adds the query body.
 */
package kd.ebg.note.common.entity.biz.querynotereceivable;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryNoteReceivableRequest extends EBRequest {
    private QueryNoteReceivableRequestBody body;

    public QueryNoteReceivableRequest() {
    }

    public QueryNoteReceivableRequestBody getBody() {
        return body;
    }
}
