/*
 * Holds the filters of a note-detail query: note number, draft type, issue-date and due-date
 * windows as start/end strings, and a page number. Only getters are declared, so each String
 * starts null and pageNum starts 0.
 */
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailRequestBody {
    private String draftType;
    private String endDueDate;
    private String endIssueDate;
    private String grdBag;
    private String isNewECDS;
    private String noteNo;
    /**
     * A primitive int, so an absent page number reads as 0 rather than null and cannot be told
     * apart from an explicit 0.
     */
    private int pageNum;
    private String startDueDate;
    private String startIssueDate;
    private String subRange;
    private String tranType;

    public NoteDetailRequestBody() {
    }

    public String getDraftType() {
        return draftType;
    }

    public String getEndDueDate() {
        return endDueDate;
    }

    public String getEndIssueDate() {
        return endIssueDate;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getStartDueDate() {
        return startDueDate;
    }

    public String getStartIssueDate() {
        return startIssueDate;
    }

    public String getSubRange() {
        return subRange;
    }

    public String getTranType() {
        return tranType;
    }
}
