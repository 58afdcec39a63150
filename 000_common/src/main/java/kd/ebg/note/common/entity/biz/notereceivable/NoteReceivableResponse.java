package kd.ebg.note.common.entity.biz.notereceivable;

import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class NoteReceivableResponse {
    private NoteReceivableBody body;
    private NoteRequestHeader header;

    public NoteReceivableResponse() {
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }

    public void setHeader(NoteRequestHeader header) {
        this.header = header;
    }
}
