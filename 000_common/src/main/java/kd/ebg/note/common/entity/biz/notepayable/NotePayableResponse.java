package kd.ebg.note.common.entity.biz.notepayable;

import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class NotePayableResponse {
    private NotePayableBody body;
    private NoteRequestHeader header;

    public NotePayableResponse() {
    }

    public void setBody(NotePayableBody body) {
        this.body = body;
    }

    public void setHeader(NoteRequestHeader header) {
        this.header = header;
    }
}
