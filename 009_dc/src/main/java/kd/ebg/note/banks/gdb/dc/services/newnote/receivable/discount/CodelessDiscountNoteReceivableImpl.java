/*
 * Submits a discount through the shared codeless receivable base class. It adds only a business
 * code and description and keeps the inherited default query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.GdbCodelessNoteReceivableImpl;

/**
 * 贴现
 */
public class CodelessDiscountNoteReceivableImpl extends GdbCodelessNoteReceivableImpl {

    @Override
    public String getBizCode() {
        return "B060_Discount";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现", "CodelessDiscountNoteReceivableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
