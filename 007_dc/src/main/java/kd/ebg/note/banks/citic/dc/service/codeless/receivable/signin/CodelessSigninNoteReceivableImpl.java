/*
 * Reuses the codeless endorse implementation's request building and reply handling unchanged for
 * new-generation sign-in, replacing only the transaction code and the localized description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;

/**
 * 新一代票据 签收(DLFETQSH), 同 CodelessEndorseNoteReceivableImpl
 */
public class CodelessSigninNoteReceivableImpl extends CodelessEndorseNoteReceivableImpl {

    @Override
    public String getBizCode() {
        // This code is the only value sent to the bank that differs from the endorse parent.
        return "DLFETQSH";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票签收", "CodelessSigninNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
