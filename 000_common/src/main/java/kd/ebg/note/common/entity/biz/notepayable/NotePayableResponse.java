/*
 * Response pairing a NotePayableBody with an EBRequestHeader. It uses the same body type as
 * NotePayableRequest, so one body instance can serve both, and only setters are declared.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import kd.ebg.egf.common.entity.base.EBRequestHeader;

public class NotePayableResponse {
    private NotePayableBody body;
    private EBRequestHeader header;

    public NotePayableResponse() {
    }

    public void setBody(NotePayableBody body) {
        this.body = body;
    }

    public void setHeader(EBRequestHeader header) {
        this.header = header;
    }
}
