/*
 * Maps receivable-note sub-businesses of the codeless variant to implementation class names for
 * the inherited router. Discount, endorsement, pledge and presentment for payment name
 * CodelessDiscountImpl, CodelessEndorseImpl, CodelessPledgeImpl and CodelessPaymentImpl. Sign-in,
 * pledge release, discount amount and cancellation return null. Every package-key getter, doBiz
 * and the descriptive getters also return null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless;

import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge.CodelessPledgeImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由（无码化）：背书、贴现、质押、提示付款按子业务类型交给各自的实现类（其 match 均为 false），
 * 没有实现的业务（签收、解除质押、核销）在路由时报错
 */
public class CodelessNoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    /**
     * No package-key getter in this class supplies a key, so notes get no grouping value from here
     * for any sub-business.
     */
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountImplClass() {
        // Names are taken from class literals, so renaming or moving a target class carries
        // through here without editing strings.
        return CodelessDiscountImpl.class.getName();
    }

    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteEndoreseImplClass() {
        return CodelessEndorseImpl.class.getName();
    }

    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteSignInImplClass() {
        return null;
    }

    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getPledgeNoteImplClass() {
        return CodelessPledgeImpl.class.getName();
    }

    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getPresentPaymentImplClass() {
        return CodelessPaymentImpl.class.getName();
    }

    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getRemovePledgeImplClass() {
        return null;
    }

    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteCancleImplClass() {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // No response is built here; this class contributes only the class-name mapping above.
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }
}
