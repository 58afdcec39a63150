/*
 * Selects handlers for payable-note operations on stock bills, meaning those whose isNewECDS flag
 * is "0". Each *ImplClass getter names the codeless class for one operation (cancel, accept,
 * receive, register or revocation) as a fully qualified class-name string. Every package-key
 * getter returns null. So do doBiz and the developer, code and description getters, so this class
 * contributes only the match test and the class names.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless;

import kd.ebg.note.banks.zsb.opa.services.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.cancle.CodelessCanclePayableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.receive.CodelessReceiveImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.revocation.CodelessRevocationImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessNotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {
    /**
     * 票据核销
     *
     * @return
     */
    protected String getNoteCancleImplClass() {
        // Returning getName() of a class literal ties the string to the real class, so renaming or
        // moving the handler keeps the mapping valid at compile time.
        return CodelessCanclePayableImpl.class.getName();    //票据核销
    }

    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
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

    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitAcceptImplClass() {
        return CodelessAcceptImpl.class.getName();      //出票
    }

    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitReceiveImplClass() {
        return CodelessReceiveImpl.class.getName();
    }

    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitRegisterImplClass() {
        return CodelessRegisterImpl.class.getName();
    }

    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    /**
     * 票据撤销
     *
     * @return
     */
    protected String getRemitRevocationImplClass() {
        return CodelessRevocationImpl.class.getName();
    }

    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    /**
     * Returns true only when getIsNewECDS() is "0", ignoring case. Because the literal is the
     * receiver, a null flag gives false instead of throwing, while a null notePayableInfo would
     * throw.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        //存量票据为匹配项
        if ("0".equalsIgnoreCase(notePayableInfo.getIsNewECDS())) {
            return true;
        }else{
            return false;
        }
    }
}
