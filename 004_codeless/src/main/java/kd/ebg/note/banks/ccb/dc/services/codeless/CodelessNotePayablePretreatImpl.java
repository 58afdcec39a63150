/*
 * Maps payable-note sub-businesses of the codeless variant to implementation class names for the
 * inherited router. Only issue registration names a class, CodelessRegisterImpl. Every other class
 * getter, every package-key getter, doBiz and the three descriptive getters return null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless;

import kd.ebg.note.banks.ccb.dc.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由（无码化）：只有出票交给出票实现类，
 * 没有实现的业务（提示承兑、提示收票、撤票、撤销）在路由时报错
 */
public class CodelessNotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    /**
     * No package-key getter here supplies a key, so no note is given a grouping value for any
     * sub-business.
     */
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitRegisterImplClass() {
        // The class literal keeps this name in step if CodelessRegisterImpl is renamed or moved.
        return CodelessRegisterImpl.class.getName();
    }

    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitAcceptImplClass() {
        return null;
    }

    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitReceiveImplClass() {
        return null;
    }

    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getRemitRevocationImplClass() {
        return null;
    }

    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    protected String getNoteCancleImplClass() {
        return null;
    }

    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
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
