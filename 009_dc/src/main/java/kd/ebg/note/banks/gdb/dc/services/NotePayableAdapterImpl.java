/*
 * Routes payable-note requests whose isNewECDS flag equals "0" to one GDB codeless class per
 * operation: draw registration, accept, receive, revocation and cancel. Each getXxxImplClass hook
 * returns a fully qualified class name. Each getXxxPackageKey hook returns the info's batch
 * sequence id, so infos that share a batch id fall under the same key for every operation.
 * OldNotePayableAdapterImpl inherits all of these hooks and changes only match and the
 * description.
 */
package kd.ebg.note.banks.gdb.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.cancel.CodelessCancelNotePayableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 广发银行应付票据路由（新一代票据）：出票登记、提示承兑、提示收票、撤票、撤回，均走低代码接口，按批次打包
 */
public class NotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {

    /**
     * Uses "0".equals, so a null flag never matches here. A null flag, or any other value such as
     * "1", is picked up by OldNotePayableAdapterImpl, whose match is the exact negation, so each
     * info matches exactly one of the two adapters.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return "0".equals(notePayableInfo.getIsNewECDS());
    }

    /**
     * Returns the same value as every operation-specific key below, so the default grouping and
     * the per-operation grouping never differ.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return CodelessRegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return CodelessAcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return CodelessReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return CodelessRevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CodelessCancelNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Returns null; this class only supplies routing hooks and sends nothing to the bank itself.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest) {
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
        // Loads the localized text under key NotePayableAdapterImpl_0. The subclass for
        // first-generation notes overrides this with its own key.
        return ResManager.loadKDString("应付票据路由", "NotePayableAdapterImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
