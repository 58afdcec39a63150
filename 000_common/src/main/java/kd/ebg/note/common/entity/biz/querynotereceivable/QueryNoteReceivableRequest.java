package kd.ebg.note.common.entity.biz.querynotereceivable;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class QueryNoteReceivableRequest extends EBRequest {
    private QueryNoteReceivableRequestBody body;

    public QueryNoteReceivableRequest() {
    }

    public QueryNoteReceivableRequestBody getBody() {
        return body;
    }

    @Override
    public NoteRequestHeader getHeader() {
        return (NoteRequestHeader) super.getHeader();
    }
}
