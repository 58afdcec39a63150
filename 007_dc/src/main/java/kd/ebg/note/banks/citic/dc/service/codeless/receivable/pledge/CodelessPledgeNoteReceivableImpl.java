/*
 * Reuses the codeless endorse implementation's request building and reply handling unchanged for
 * new-generation pledge, replacing only the transaction code and the localized description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;

/**
 * 新一代票据 质押(DLFETZYS), 同 CodelessEndorseNoteReceivableImpl
 */
public class CodelessPledgeNoteReceivableImpl extends CodelessEndorseNoteReceivableImpl {

    @Override
    public String getBizCode() {
        // This code is the only value sent to the bank that differs from the endorse parent.
        return "DLFETZYS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票质押", "CodelessPledgeNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
