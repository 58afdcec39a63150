/*
 * Response wrapper holding one DetailResponseBody, which can be set but not read back here.
 */
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailResponse {
    private DetailResponseBody body;

    public NoteDetailResponse() {
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
