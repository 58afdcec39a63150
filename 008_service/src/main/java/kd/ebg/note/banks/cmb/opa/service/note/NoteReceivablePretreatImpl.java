/*
 * Routes receivable-note operations. Discount, endorse, sign-in, pledge, present-payment and
 * cancel map to implementation classes, while remove-pledge and discount-amount return null class
 * names. Each operation-specific package key method returns null, next to a default key taken from
 * the batch sequence ID. match takes infos whose isNewECDS is "0". OldNoteReceivablePretreatImpl
 * negates it for the rest and inherits everything else, so both routes use the same classes.
 * getDeveloper and getBizCode return empty strings.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由(新一代票据, isNewECDS 为 0): 签收、背书、贴现、质押、提示付款、撤销; 每个银行批次一张票
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // The literal is compared first, so a null flag returns false instead of throwing and
        // lands in the old-ECDS route.
        return "0".equals(noteReceivableInfo.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Infos with the same batch sequence ID share a key, and a null batch ID gives a null key.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteSignInImplClass() {
        // The sign-in class is also the parent of CancleNoteReceivableImpl, so cancel inherits its
        // handling apart from what it overrides.
        return SigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return PledgeNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getRemovePledgeImplClass() {
        // No remove-pledge class, and below no discount-amount class, is named for this bank.
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteCancleImplClass() {
        // Cancel uses its own class, which first asks the bank whether the business can be
        // cancelled.
        return CancleNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据路由", "NoteReceivablePretreatImpl_0", "ebg-note-banks-cmb-opa");
    }
}
