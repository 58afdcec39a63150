/*
 * Plain result holder filled by NoteStatusImpl with one note's number, state and circulation flag.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

/**
 * 一张票据在银行的状态：票据状态（CS..）与流通标识（TF..）
 */
public class Notestatus {
    /**
     * Holds the note number reported by the bank detail, not the number sent in the request.
     */
    private String billNo;
    private String noteStatus;
    private String noteCirStatus;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getNoteCirStatus() {
        return noteCirStatus;
    }

    public void setNoteCirStatus(String noteCirStatus) {
        this.noteCirStatus = noteCirStatus;
    }
}
