/*
 * Reuses NoteInfoImpl unchanged for the requests whose body isNewECDS is not "0", null included.
 */
package kd.ebg.note.banks.icbc.opa.service.note.noteinfo;

import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

/**
 * 贴现试算（电票一代）：同一个试算接口（INTCLAPPLY）
 */
public class OldNoteInfoImpl extends NoteInfoImpl {

    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        return !"0".equals(noteInfoRequest.getBody().getIsNewECDS());
    }
}
