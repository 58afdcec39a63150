/*
 * Request carrying a NotePayableBody on top of the inherited EBRequest fields; body has only a
 * getter, so it starts null.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import kd.ebg.egf.common.entity.base.EBRequest;

public class NotePayableRequest extends EBRequest {
    private NotePayableBody body;

    public NotePayableRequest() {
    }

    public NotePayableBody getBody() {
        return body;
    }
}
