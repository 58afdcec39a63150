/*
 * Answers the payable-note base class's lookups by naming one implementation class for each of
 * five payable operations: register, accept, receive, revocation and cancel. Every package-key
 * method, including the default one, returns null. doBiz and the three descriptive getters also
 * return null, so the class contributes only class names and sends nothing to the bank itself.
 */
package kd.ebg.note.banks.boc.net.service;

import kd.ebg.note.banks.boc.net.service.codeless.payable.accept.AcceptImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.revocation.RevocationImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由：按子业务类型选业务实现类（各实现类的 match 不区分业务），打包键不变
 */
public class NotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {

    /**
     * Null here, and in each per-operation package-key method below, means this adapter supplies
     * no package key of its own.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRegisterImplClass() {
        // The name is taken from a class literal rather than a hard-coded string, so renaming or
        // moving the implementation class keeps this lookup in step.
        return CodelessRegisterImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CanclePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    /**
     * No bank exchange happens here; doBiz and the three descriptor getters below all return null.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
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
