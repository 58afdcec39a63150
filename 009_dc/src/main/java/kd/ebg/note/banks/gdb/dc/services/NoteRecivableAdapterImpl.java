/*
 * Routes receivable-note requests whose isNewECDS flag equals "0" to GDB codeless classes for
 * discount, endorse, sign-in, pledge, present-for-payment and cancel. Every package-key hook
 * returns the info's batch sequence id, including the hooks for operations that have no class, so
 * one batch maps to one key whatever the operation. Pledge release and discount amount return null
 * instead of a class name. OldNoteRecivableAdapterImpl reuses all of this and inverts only match.
 */
package kd.ebg.note.banks.gdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.cancel.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 广发银行应收票据路由（新一代票据）：签收、背书、贴现、质押、提示付款、撤回，均走低代码接口，按批次打包；
 * 广发银行直联不办理解除质押
 */
public class NoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {

    /**
     * A null flag fails this test and falls to the first-generation subclass. Because that
     * subclass negates the same expression, every request matches exactly one of the two adapters.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return "0".equals(noteReceivableInfo.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return CodelessDiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return CodelessEndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return CodelessSigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return CodelessPledgeNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return CodelessPaymentNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Returns null rather than a class name, so this adapter offers no implementation for
     * releasing a pledge. Its package key below is still the batch id.
     */
    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Discount amount likewise has no implementation class here. The paired key still returns the
     * batch sequence id, like every other key in this class.
     */
    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CodelessCancleNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Returns null; routing is done entirely through the hooks above.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据路由", "NoteRecivableAdapterImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
