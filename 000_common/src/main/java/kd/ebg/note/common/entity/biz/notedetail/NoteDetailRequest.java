/*
 * Request for a note-detail query, adding a NoteDetailRequestBody and a class-name string to the
 * inherited EBRequest fields. body has only a getter, so it starts null here.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import kd.ebg.egf.common.entity.base.EBRequest;

public class NoteDetailRequest extends EBRequest {
    private NoteDetailRequestBody body;
    private String implClassName;

    public NoteDetailRequest() {
    }

    public NoteDetailRequestBody getBody() {
        return body;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }
}
