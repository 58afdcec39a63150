/*
 * Keeps every routing hook and package key of NoteRecivableAdapterImpl, but takes the requests
 * that the parent rejects: those whose isNewECDS is not "0", null included.
 */
package kd.ebg.note.banks.gdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 广发银行应收票据路由（电票一代）：一代票据经同一组低代码接口办理
 */
public class OldNoteRecivableAdapterImpl extends NoteRecivableAdapterImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return !"0".equals(noteReceivableInfo.getIsNewECDS());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("电票一代应收票据路由", "OldNoteRecivableAdapterImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
