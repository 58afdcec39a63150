package kd.ebg.note.common.entity.biz.querynotepayable;

import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class QueryNotePayableResponse {
    private QueryNotePayableBody body;
    private NoteRequestHeader header;

    public QueryNotePayableResponse() {
    }

    public void setBody(QueryNotePayableBody body) {
        this.body = body;
    }

    public void setHeader(NoteRequestHeader header) {
        this.header = header;
    }
}
