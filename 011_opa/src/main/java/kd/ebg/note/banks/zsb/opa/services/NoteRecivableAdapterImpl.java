/*
 * Routes receivable-note requests for the new ECDS, in the same way as the payable adapter. match
 * rejects only infos whose isNewECDS flag is exactly "0". The getters for the discount, endorse,
 * sign-in, pledge, present-payment, remove-pledge, discount-amount and cancel implementation
 * classes all return null. Each of those operations, and the default, keys its package by the
 * batch sequence ID. doBiz gives null, so this class only routes and keys the requests.
 */
package kd.ebg.note.banks.zsb.opa.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {
    /**
     * This getter and the other implementation-class getters below, through cancel, all return
     * null. No concrete class name is supplied for any receivable operation.
     */
    @Override
    protected String getNoteDiscountImplClass() {
        return null;
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return null;
    }

    @Override
    protected String getNoteSignInImplClass() {
        return null;
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return null;
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return null;
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteCancleImplClass() {
        return null;
    }

    /**
     * Every package-key method here returns the batch sequence ID, so notes in the same batch
     * share a key for each operation. A pledge and an endorsement from batch "B1" both get the key
     * "B1".
     */
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Returns null rather than a response. getDeveloper and getBizCode below also return null.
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
        return ResManager.loadKDString("应收票据路由","NoteRecivableAdapterImpl_0","ebg-note-banks-spdb-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // The flag is compared with the constant first, so a null flag gives true rather than an
        // exception. Only an exact "0" returns false: "0" means false, while "1", "00" or null
        // mean true.
        if ("0".equals(noteReceivableInfo.getIsNewECDS())){      //区分新旧版本
            return false;
        }
        return true;
    }
}
