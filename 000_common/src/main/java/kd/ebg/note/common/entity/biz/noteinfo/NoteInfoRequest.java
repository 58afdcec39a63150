package kd.ebg.note.common.entity.biz.noteinfo;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class NoteInfoRequest extends EBRequest {
    private NoteInfoRequestBody body;

    public NoteInfoRequest() {
    }

    public NoteInfoRequestBody getBody() {
        return body;
    }

    @Override
    public NoteRequestHeader getHeader() {
        return (NoteRequestHeader) super.getHeader();
    }
}
