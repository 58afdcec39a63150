/*
 * Takes every detail request the parent rejects and keeps the parent's class mapping.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询预处理(原电票, isNewECDS 不为 0): 招行开放平台的同一组接口
 */
public class OldNoteDetailPretreat extends NoteDetailPretreat {

    @Override
    public boolean match(NoteDetailRequest request) {
        return !super.match(request);
    }
}
