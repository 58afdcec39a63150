/*
 * Discount request built on the sign-in NoteImpl, whose pack already sends DisCountRate and
 * DiscountType; only the code, the description and the result-query class change here.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 贴现（一代电票）：持票人向贴入行（对方账户）申请贴现，带贴现利率与贴现方式
 */
public class NoteImpl extends kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Discount outcomes are polled through QueryDiscountNoteReceivableImpl.
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016040";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现", "NoteImpl_6", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
