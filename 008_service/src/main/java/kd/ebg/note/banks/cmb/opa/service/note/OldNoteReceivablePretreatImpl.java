/*
 * Takes every receivable info the parent rejects and keeps all of the parent's classes and keys.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由(原电票, isNewECDS 不为 0): 招行开放平台的同一组接口
 */
public class OldNoteReceivablePretreatImpl extends NoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return !super.match(noteReceivableInfo);
    }
}
