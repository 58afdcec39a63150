/*
 * Keeps every routing hook and package key of NotePayableAdapterImpl, but takes the requests that
 * the parent rejects: those whose isNewECDS is not "0", null included.
 */
package kd.ebg.note.banks.gdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 广发银行应付票据路由（电票一代）：一代票据经同一组低代码接口办理
 */
public class OldNotePayableAdapterImpl extends NotePayableAdapterImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return !"0".equals(notePayableInfo.getIsNewECDS());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票一代应付票据路由", "OldNotePayableAdapterImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
