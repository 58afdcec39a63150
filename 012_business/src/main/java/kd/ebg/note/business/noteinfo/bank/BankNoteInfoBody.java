/*
 * Holds a details list, used both for a slice sent to the bank and for the details returned.
 */
package kd.ebg.note.business.noteinfo.bank;

import java.util.List;

import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;

public class BankNoteInfoBody {

    private List<NoteInfoDetail> details;

    public List<NoteInfoDetail> getDetails() {
        return details;
    }

    public void setDetails(List<NoteInfoDetail> details) {
        this.details = details;
    }
}
