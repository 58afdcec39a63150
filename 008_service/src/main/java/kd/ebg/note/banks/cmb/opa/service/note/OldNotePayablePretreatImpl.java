/*
 * Takes every payable info the parent rejects and keeps all of the parent's classes and keys.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由(原电票, isNewECDS 不为 0): 招行开放平台的同一组接口
 */
public class OldNotePayablePretreatImpl extends NotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return !super.match(notePayableInfo);
    }
}
