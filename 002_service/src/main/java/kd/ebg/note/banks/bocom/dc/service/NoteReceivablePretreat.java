/*
 * Selects the receivable-note implementation for each sub-business of this bank.
 * completeBusiImplInfo first records whether the note is new-generation and then hands over to the
 * parent. The class getters call pick to choose between a codeless class for new-generation notes
 * and the older class otherwise. Discount, endorsement, sign-in, pledge and presentment have both
 * variants. Pledge release, discount amount and cancellation return null, as do all package-key
 * getters, doBiz and the developer and code getters.
 */
package kd.ebg.note.banks.bocom.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由：每个业务实现类都匹配任何票据，按子业务类型与新旧票据标志（isNewECDS 0 新一代）选出实现类；
 * 交行没有质押解除、撤回与可贴现金额的实现，打包键沿用默认
 */
public class NoteReceivablePretreat extends AbstractNoteReceivablePretreatImpl {

    /**
     * Holds the flag of the note most recently passed to completeBusiImplInfo. It is false until
     * then, which makes pick return the older classes.
     */
    private boolean newECDS;

    @Override
    public void completeBusiImplInfo(NoteReceivableInfo noteReceivableInfo) {
        // Assigned before delegating, so the class getters read during the parent's work pick the
        // right generation. Example: isNewECDS "0" chooses CodelessDiscountNoteReceivableImpl for
        // a discount, while "1" or null chooses DiscountNoteReceivableImpl.
        newECDS = "0".equals(noteReceivableInfo.getIsNewECDS());
        super.completeBusiImplInfo(noteReceivableInfo);
    }

    /**
     * Returns the fully qualified class name of one of the two candidates, so callers receive a
     * string rather than a class object.
     */
    private String pick(Class<?> newClass, Class<?> oldClass) {
        return (newECDS ? newClass : oldClass).getName();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return pick(CodelessDiscountNoteReceivableImpl.class, DiscountNoteReceivableImpl.class);
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return pick(CodelessEndorseNoteReceivableImpl.class, EndorseNoteReceivableImpl.class);
    }

    @Override
    protected String getNoteSignInImplClass() {
        return pick(CodelessSigninNoteReceivableImpl.class, SigninNoteReceivableImpl.class);
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return pick(CodelessPledgeNoteReceivableImpl.class, PledgeNoteReceivableImpl.class);
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return pick(CodelessPaymentNoteReceivableImpl.class, PaymentNoteReceivableImpl.class);
    }

    /**
     * No implementation of either generation is named for pledge release, discount amount or
     * cancellation, so these three getters return null regardless of the flag.
     */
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
     * Every package-key getter returns null, so no bank-specific grouping key is supplied for any
     * sub-business.
     */
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Returns null: this class only chooses implementation classes and builds no bank response
     * itself.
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
        return ResManager.loadKDString("应收票据路由", "NoteReceivablePretreat_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }
}
