/*
 * Mutable holder of the criteria for a note detail query: note number and number range, type
 * fields, page number, and due and issue date ranges. BussinessToMap.getMapNoteDetail reads it by
 * reflection, so each field name becomes a map key and the four LocalDate fields are formatted
 * with the caller's pattern.
 */
package kd.ebg.note.business.noteDetail.bank;

import java.time.LocalDate;

public class BankNoteDetailRequestBody {

    private String draftType;
    private String tranType;
    private String noteNo;
    /**
     * A primitive int defaults to 0, so it is always present in that map, e.g. as "0" when never
     * set, while unset String and date fields are left out.
     */
    private int pageNum;
    private String grdBag;
    private String isNewECDS;
    /**
     * startNo and endNo are kept as text, so any ordering between them is not checked here.
     */
    private String startNo;
    private String endNo;
    /**
     * Same name as the subRange parameter of INoteDetail.getInfo.
     */
    private String subRange;
    /**
     * Renaming any field here changes the key it gets in the reflected map.
     */
    private LocalDate startDueDate;
    private LocalDate endDueDate;
    private LocalDate startIssueDate;
    private LocalDate endIssueDate;

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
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

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    public LocalDate getStartDueDate() {
        return startDueDate;
    }

    public void setStartDueDate(LocalDate startDueDate) {
        this.startDueDate = startDueDate;
    }

    public LocalDate getEndDueDate() {
        return endDueDate;
    }

    public void setEndDueDate(LocalDate endDueDate) {
        this.endDueDate = endDueDate;
    }

    public LocalDate getStartIssueDate() {
        return startIssueDate;
    }

    public void setStartIssueDate(LocalDate startIssueDate) {
        this.startIssueDate = startIssueDate;
    }

    public LocalDate getEndIssueDate() {
        return endIssueDate;
    }

    public void setEndIssueDate(LocalDate endIssueDate) {
        this.endIssueDate = endIssueDate;
    }
}
