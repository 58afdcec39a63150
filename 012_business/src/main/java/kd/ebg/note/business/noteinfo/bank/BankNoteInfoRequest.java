/*
 * Header and body of one call to a bank implementation, filled by NoteInfoMethod.buildRequest with
 * one slice of details.
 */
package kd.ebg.note.business.noteinfo.bank;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankNoteInfoRequest {

    private BankHeader header;
    private BankNoteInfoBody body;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public BankNoteInfoBody getBody() {
        return body;
    }

    public void setBody(BankNoteInfoBody body) {
        this.body = body;
    }

    /**
     * Returns null rather than throwing while no header has been set.
     */
    public BankAcnt getAcnt() {
        return header == null ? null : header.getAcnt();
    }
}
