/*
 * Maps each receivable note business to the name of the class that handles it. appendData reads
 * the new-ECDS flag from the incoming info and stores it in a field. Each get...ImplClass getter
 * then returns the codeless class when that flag was "0", and the first-generation class
 * otherwise. Because the getters depend on that stored state, appendData has to run for the same
 * info before the getters are read. Remove-pledge and discount-amount name no class in either
 * generation. All per-business package keys are null, while the batch sequence id is the default
 * package key.
 */
package kd.ebg.note.banks.citic.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.cancle.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由: 带新电票标识(isNewECDS=0)的走新一代票据的无码实现, 其余走电票一代的实现; 解除质押、贴现可用金额银行未提供
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    /**
     * True when the last info passed to appendData had isNewECDS equal to "0". A null flag or any
     * other value selects the first-generation classes.
     */
    private boolean newECDS;

    @Override
    public void appendData(NoteReceivableInfo noteReceivableInfo) {
        // Putting the constant on the left means a null flag does not throw and is treated as
        // first generation.
        newECDS = "0".equals(noteReceivableInfo.getIsNewECDS());
        super.appendData(noteReceivableInfo);
    }

    /**
     * Returns the name of the class chosen by the stored flag. For example, with the flag set,
     * getPresentPaymentImplClass returns CodelessPaymentNoteReceivableImpl's name; without it, the
     * result is PaymentNoteReceivableImpl's name.
     */
    private String implClass(Class<?> oldClass, Class<?> newClass) {
        return (newECDS ? newClass : oldClass).getName();
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // The batch sequence id is the default package key; every per-business package key in this
        // class returns null.
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return implClass(DiscountNoteReceivableImpl.class, CodelessDiscountNoteReceivableImpl.class);
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        // The codeless endorse class chosen here is also the parent of the codeless payment,
        // pledge and sign-in classes that the other getters return.
        return implClass(EndorseNoteReceivableImpl.class, CodelessEndorseNoteReceivableImpl.class);
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteSignInImplClass() {
        return implClass(SigninNoteReceivableImpl.class, CodelessSigninNoteReceivableImpl.class);
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return implClass(PledgeNoteReceivableImpl.class, CodelessPledgeNoteReceivableImpl.class);
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return implClass(PaymentNoteReceivableImpl.class, CodelessPaymentNoteReceivableImpl.class);
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Null regardless of the flag, because neither generation here offers a remove-pledge class.
     */
    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Null regardless of the flag, because neither generation here offers a discount-amount query
     * class.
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
        return implClass(CancleNoteReceivableImpl.class, CodelessCancleNoteReceivableImpl.class);
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Returns null because this router packs and sends no bank message of its own.
     */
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
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据路由", "NoteReceivablePretreatImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
