/*
 * Reuses OldNoteDetailPretreatImpl but reverses its match, taking only requests whose isNewECDS is
 * "0". It names codeless classes for the pending, hold and info queries. Everything else,
 * including the null pre-query class, comes from the parent.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail;

import kd.ebg.note.banks.ceb.dc.service.detail.OldNoteDetailPretreatImpl;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询路由--无码化（新一代票据，isNewECDS 为 0）：待签收、持有、详情各有其查询
 */
public class NoteDetailPretreatImpl extends OldNoteDetailPretreatImpl {

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }

    @Override
    protected String getReplyClass() {
        return CodelessDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return CodelessHoldImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return CodelessInfoImpl.class.getName();
    }
}
