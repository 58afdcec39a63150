/*
 * Routes payable-note operations by naming, for each operation, the implementation class and
 * package key that the abstract pretreat base reads. Register, revocation and cancel get classes,
 * while accept and receive return null. Each operation-specific package key method returns null,
 * next to a default key taken from the info's batch sequence ID. match takes infos whose isNewECDS
 * is "0", and OldNotePayablePretreatImpl inverts it for the rest.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由(新一代票据, isNewECDS 为 0): 出票(三联动, 含提示承兑、提示收票)、撤票、撤销; 每个银行批次一张票
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // The literal is compared first, so a null flag returns false instead of throwing and
        // falls to the inverted subclass.
        return "0".equals(notePayableInfo.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // Infos with the same batch sequence ID share a key, and a null batch ID gives a null key.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // No accept class, and below no receive class, is named in this router.
        return null;
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return null;
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRevocationImplClass() {
        // Revocation submits through RevocationNotePayableImpl, which syncs with a subclass of the
        // register-result query.
        return RevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据路由", "NotePayablePretreatImpl_0", "ebg-note-banks-cmb-opa");
    }
}
