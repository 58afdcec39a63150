/*
 * Selects handlers for receivable-note operations on stock bills, meaning those whose isNewECDS
 * flag is exactly "0". Discount, endorse, sign-in, pledge, present-payment and cancel each map to
 * a codeless class, named by its fully qualified class-name string. Release of pledge and the
 * discount available-amount lookup return null in place of a class name. All package-key getters,
 * doBiz and the developer, code and description getters also return null, so only match and the
 * class names carry behaviour.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless;

import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.cancle.CodelessCancleReceivableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.pledge.CodelessPledgeImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.signin.CodelessSigninImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessNoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Using getName() of the class literal keeps the returned string in step with the actual class
     * if it is renamed or moved.
     */
    protected String getNoteDiscountImplClass() {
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
        return CodelessSigninImpl.class.getName();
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

    /**
     * A null here means no class is supplied for this operation, unlike the six operations that
     * name a codeless class.
     */
    protected String getRemovePledgeImplClass() {
        // 暂无解除质押实现
        return null;
    }

    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteDiscountAmountImplClass() {
        // 不能获取贴现票面可用金额
        return null;
    }

    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    protected String getNoteCancleImplClass() {
        return CodelessCancleReceivableImpl.class.getName();    //票据核销
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    /**
     * 开发者
     *
     * @return
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务编码
     * 如：000001
     *
     * @return
     */
    public String getBizCode() {
        return null;
    }

    /**
     * 业务描述
     * 如：银行支付业务
     *
     * @return
     */
    public String getBizDesc() {
        return null;
    }

    /**
     * Plain equals is used here while the payable side ignores case; for the single digit "0" both
     * give the same answer. A null flag yields false, but a null noteReceivableInfo throws
     * NullPointerException.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        //存量票据为匹配项
        if ("0".equals(noteReceivableInfo.getIsNewECDS())){
            return true;
        }else {
            return false;
        }
    }
}
