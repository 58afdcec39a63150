/*
 * Plain mutable bean holding a note's status, its bill number, its start and end numbers, and a
 * circus string, with one getter and setter per field and no validation or logic.
 */
package kd.ebg.note.banks.zsb.opa.services.utils;

public class NoteStatus {
    private String noteStatus;


    private String circus;

    /**
     * billNo, startNo and endNo match the billNo, rangeStart and rangeEnd values the query classes
     * in this package send to the bank.
     */
    private String billNo;
    private String startNo;
    private String endNo;

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getCircus() {
        return circus;
    }

    public void setCircus(String circus) {
        this.circus = circus;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }
}
