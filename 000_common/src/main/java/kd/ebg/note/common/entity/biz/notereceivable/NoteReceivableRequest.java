package kd.ebg.note.common.entity.biz.notereceivable;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.note.common.entity.biz.NoteRequestHeader;

public class NoteReceivableRequest extends EBRequest {
    private NoteReceivableBody body;

    public NoteReceivableRequest() {
    }

    public NoteReceivableBody getBody() {
        return body;
    }

    @Override
    public NoteRequestHeader getHeader() {
        return (NoteRequestHeader) super.getHeader();
    }
}
