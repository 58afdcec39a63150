/*
 * Maps each receivable-note sub-business kind to a BOC net-bank implementation class by returning
 * its class name to the receivable base class. Discount, endorse, sign-in, presentment for payment
 * and cancel have classes. Pledge, release of pledge and discount amount return null for both
 * class and package key. Every package-key method returns null, and doBiz and the descriptive
 * getters return null too, so the class holds no state and sends nothing.
 */
package kd.ebg.note.banks.boc.net.service;

import kd.ebg.note.banks.boc.net.service.codeless.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.SignImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由：按子业务类型选业务实现类（各实现类的 match 不区分业务），打包键不变；中行网银无质押、解质押
 */
public class NoteReceivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SignImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * With a null class name, no implementation is offered for pledge; release of pledge and
     * discount amount below are handled the same way.
     */
    @Override
    protected String getPledgeNoteImplClass() {
        return null;
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Discount amount has no implementation here even though discount itself does, so the two must
     * not be assumed to come as a pair.
     */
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
        return CancleReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * doBiz returns null without contacting the bank; only the class-name methods above carry
     * behaviour.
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
        return null;
    }
}
