/*
 * Runs the discount trial calculation for new-generation notes. It reuses the parent's request and
 * response handling and only swaps in the P1CPEQ540 code.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.info;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.info.OldNoteInfoImpl;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

/**
 * P1CPEQ540 贴现试算(新一代): 与一代同一报文, 票据可带子票区间
 */
public class NoteInfoImpl extends OldNoteInfoImpl {

    @Override
    public String getBizCode() {
        return "P1CPEQ540";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现试算", "NoteInfoImpl_0", "ebg-note-banks-ccb-ccip");
    }

    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        // Matches only when isNewECDS is "0"; null or any other value is left unmatched.
        return "0".equals(noteInfoRequest.getBody().getIsNewECDS());
    }
}
