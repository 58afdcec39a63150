/*
 * Request carrying a NoteReceivableBody with the inherited EBRequest fields; body has only a
 * getter, so it starts null.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import kd.ebg.egf.common.entity.base.EBRequest;

public class NoteReceivableRequest extends EBRequest {
    private NoteReceivableBody body;

    public NoteReceivableRequest() {
    }

    public NoteReceivableBody getBody() {
        return body;
    }
}
