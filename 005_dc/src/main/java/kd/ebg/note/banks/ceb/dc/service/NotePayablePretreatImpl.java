/*
 * Routes first-generation payable notes to this bank's classes for registration, acceptance,
 * receipt, revocation and cancellation. match accepts every note whose isNewECDS is not "0". All
 * package-key getters, doBiz, getBizCode and getBizDesc return null, and getDeveloper returns a
 * fixed name.
 */
package kd.ebg.note.banks.ceb.dc.service;

import kd.ebg.note.banks.ceb.dc.service.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由（一代电票，isNewECDS 不为 0）：按子业务类型选出业务实现类，同一实现类的票据打在一起
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // A null isNewECDS also matches, since only the exact string "0" is rejected.
        return !"0".equals(notePayableInfo.getIsNewECDS());
    }

    @Override
    protected String getRemitRegisterImplClass() {
        // Fully qualified names are needed because each business package has its own class named
        // NoteImpl.
        return kd.ebg.note.banks.ceb.dc.service.payable.register.NoteImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.payable.receive.NoteImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.payable.revocation.NoteImpl.class.getName();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.payable.cancel.NoteImpl.class.getName();
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // No response is built here; the class contributes only the class-name mapping above.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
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
