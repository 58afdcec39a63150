/*
 * Holds the header and body of one note detail query to a bank; the account is reached only
 * through the header.
 */
package kd.ebg.note.business.noteDetail.bank;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankNoteDetailRequest {

    private BankHeader header;
    private BankNoteDetailRequestBody body;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public BankNoteDetailRequestBody getBody() {
        return body;
    }

    public void setBody(BankNoteDetailRequestBody body) {
        this.body = body;
    }

    /**
     * Returns null rather than throwing when no header is set.
     */
    public BankAcnt getAcnt() {
        return header == null ? null : header.getAcnt();
    }
}
