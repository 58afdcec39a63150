/*
 * Response pairing a NoteReceivableBody with an EBRequestHeader, using the same body type as
 * NoteReceivableRequest. Both fields have only setters.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import kd.ebg.egf.common.entity.base.EBRequestHeader;

public class NoteReceivableResponse {
    private NoteReceivableBody body;
    private EBRequestHeader header;

    public NoteReceivableResponse() {
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }

    public void setHeader(EBRequestHeader header) {
        this.header = header;
    }
}
