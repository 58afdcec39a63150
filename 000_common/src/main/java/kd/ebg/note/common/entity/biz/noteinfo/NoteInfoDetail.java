/*
 * Carries per-note values for the details list of a NoteInfoRequestBody: note number, start/end
 * range, amount, due date and discount-related figures. Amounts, rates and day counts are Strings,
 * so arithmetic needs parsing first. amount, discountRate and dueDate have only getters, while
 * discountAmount, intDays, recInt and totalCount have only setters.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

public class NoteInfoDetail {
    private String amount;
    private String discountAmount;
    private String discountRate;
    private String dueDate;
    private String endNo;
    private String intDays;
    private String noteNo;
    private String recInt;
    private String startNo;
    /**
     * An int held on each detail rather than on the body, reading 0 when not set.
     */
    private int totalCount;

    public NoteInfoDetail() {
    }

    public String getAmount() {
        return amount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public void setIntDays(String intDays) {
        this.intDays = intDays;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public void setRecInt(String recInt) {
        this.recInt = recInt;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
