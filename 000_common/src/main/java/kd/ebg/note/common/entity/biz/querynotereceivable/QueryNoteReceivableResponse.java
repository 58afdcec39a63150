/*
 * Holds the result of a receivable-note query. It reuses NoteReceivableBody as the body and an
 * EBRequestHeader as the header, and both are filled in through setters.
 */
package kd.ebg.note.common.entity.biz.querynotereceivable;

import kd.ebg.egf.common.entity.base.EBRequestHeader;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;

public class QueryNoteReceivableResponse {
    private NoteReceivableBody body;
    private EBRequestHeader header;

    public QueryNoteReceivableResponse() {
    }

    public void setBody(NoteReceivableBody body) {
        this.body = body;
    }

    public void setHeader(EBRequestHeader header) {
        this.header = header;
    }
}
