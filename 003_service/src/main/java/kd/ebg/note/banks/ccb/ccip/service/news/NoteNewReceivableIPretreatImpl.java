/*
 * Maps each receivable sub-business of new-generation notes to this bank's implementation class
 * and to a package key. The default key joins batch sequence id and draft type, so a note is
 * batched only with others of the same batch and note type. Sign-in and cancellation also append
 * the operation code. Pledge release and discount amount get neither a class nor a key, and doBiz
 * and the developer and code getters return null because the class only routes.
 */
package kd.ebg.note.banks.ccb.ccip.service.news;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge.PledgeImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.SigninImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 新一代票据应收路由(本版本只有新一代的应收业务): 一个银行批次里的票据种类(及签收、撤回的业务类型)相同;
 * 解除质押与贴现可用金额没有实现
 */
public class NoteNewReceivableIPretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Only isNewECDS "0" matches; null or any other value does not.
        return "0".equals(noteReceivableInfo.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Example: batch B7 and draft type T give B7_T. A null value is joined as the text null.
        return noteReceivableInfo.getBatchSeqId() + "_" + noteReceivableInfo.getDraftType();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Discount, endorsement, pledge and presentment all use the default key unchanged.
        return getDefautPackageKey(noteReceivableInfo);
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return getDefautPackageKey(noteReceivableInfo);
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SigninImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Appending the operation code keeps different sign-in actions apart: B7_T plus code X
        // gives B7_T_X.
        return getDefautPackageKey(noteReceivableInfo) + "_" + noteReceivableInfo.getOperationCode();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return PledgeImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return getDefautPackageKey(noteReceivableInfo);
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return getDefautPackageKey(noteReceivableInfo);
    }

    @Override
    protected String getRemovePledgeImplClass() {
        // Pledge release and discount amount return null for both class and key.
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
        return CancleReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        // Cancellation uses the same three-part key as sign-in.
        return getDefautPackageKey(noteReceivableInfo) + "_" + noteReceivableInfo.getOperationCode();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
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
        return ResManager.loadKDString("新一代票据应收路由", "NoteNewReceivableIPretreatImpl_0", "ebg-note-banks-ccb-ccip");
    }
}
