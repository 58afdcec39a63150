/*
 * Query request wrapping a QueryNotePayableRequestBody on top of the EBRequest fields; body has
 * only a getter, so it starts null.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryNotePayableRequest extends EBRequest {
    private QueryNotePayableRequestBody body;

    public QueryNotePayableRequest() {
    }

    public QueryNotePayableRequestBody getBody() {
        return body;
    }
}
