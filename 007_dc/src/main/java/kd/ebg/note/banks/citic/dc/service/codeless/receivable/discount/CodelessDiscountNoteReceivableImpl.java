/*
 * Discount in the new-generation flow that inherits one-note batching and QueryReceive result sync
 * from the endorsement class; only the transaction code and the description change.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;

/**
 * 新一代票据 贴现(DLFETTXS), 同 CodelessEndorseNoteReceivableImpl
 */
public class CodelessDiscountNoteReceivableImpl extends CodelessEndorseNoteReceivableImpl {

    @Override
    public String getBizCode() {
        return "DLFETTXS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票贴现", "CodelessDiscountNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
