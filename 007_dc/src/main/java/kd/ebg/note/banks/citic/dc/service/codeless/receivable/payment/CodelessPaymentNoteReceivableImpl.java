/*
 * Reuses the codeless endorse implementation's request building and reply handling unchanged for
 * new-generation presentment for payment, replacing only the transaction code and the localized
 * description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;

/**
 * 新一代票据 提示付款(DLFETTFK), 同 CodelessEndorseNoteReceivableImpl
 */
public class CodelessPaymentNoteReceivableImpl extends CodelessEndorseNoteReceivableImpl {

    @Override
    public String getBizCode() {
        // This code is the only value sent to the bank that differs from the endorse parent.
        return "DLFETTFK";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票提示付款", "CodelessPaymentNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
