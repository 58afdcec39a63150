package kd.ebg.note.common.entity.biz.querynotereceivable;

import kd.ebg.note.common.entity.biz.NoteRequestHeader;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;

public class QueryNoteReceivableResponse {
    private NoteReceivableBody body;
    private NoteRequestHeader header;

    public QueryNoteReceivableResponse() {
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }

    public void setHeader(NoteRequestHeader header) {
        this.header = header;
    }
}
