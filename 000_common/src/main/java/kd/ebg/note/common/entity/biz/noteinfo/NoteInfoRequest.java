/*
 * Request for note info, pairing the inherited EBRequest fields with a NoteInfoRequestBody that
 * has only a getter.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

import kd.ebg.egf.common.entity.base.EBRequest;

public class NoteInfoRequest extends EBRequest {
    private NoteInfoRequestBody body;

    public NoteInfoRequest() {
    }

    public NoteInfoRequestBody getBody() {
        return body;
    }
}
