/*
 * Response wrapper whose body holds the details from one bank reply or from all slices.
 */
package kd.ebg.note.business.noteinfo.bank;

public class EBBankNoteInfoResponse {

    private BankNoteInfoBody body;

    public BankNoteInfoBody getBody() {
        return body;
    }

    public void setBody(BankNoteInfoBody body) {
        this.body = body;
    }
}
