package kd.ebg.note.common.entity.biz.querynotepayable;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class QueryNotePayableRequest extends EBRequest {
    private QueryNotePayableRequestBody body;

    public QueryNotePayableRequest() {
    }

    public QueryNotePayableRequestBody getBody() {
        return body;
    }

    @Override
    public NoteRequestHeader getHeader() {
        return (NoteRequestHeader) super.getHeader();
    }
}
