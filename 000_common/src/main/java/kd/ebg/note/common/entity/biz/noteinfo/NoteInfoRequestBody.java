/*
 * Holds a list of NoteInfoDetail entries and an isNewECDS flag; both are getter-only and the list
 * is returned by reference, not copied.
 */
package kd.ebg.note.common.entity.biz.noteinfo;

import java.util.List;

public class NoteInfoRequestBody {
    private List<NoteInfoDetail> details;
    private String isNewECDS;

    public NoteInfoRequestBody() {
    }

    public List<NoteInfoDetail> getDetails() {
        return details;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }
}
