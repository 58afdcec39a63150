/*
 * Supplies the shared payable pretreatment with a submit class for each operation and a package
 * key for grouping notes into bank batches. Every key comes from getDefautPackageKey, built from
 * the batch sequence id and draft type, so notes of different draft types always get different
 * keys. Registration, acceptance and receipt return class names. Revocation and withdrawal return
 * null for the class but still give the default key. doBiz, getDeveloper and getBizCode return
 * null.
 */
package kd.ebg.note.banks.ccb.ccip.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 电票(一代)应付路由: 出票登记、提示承兑、提示收票, 一代没有撤票和撤回; 一个银行批次里的票据种类相同
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // This matches when isNewECDS is anything other than "0", including null, because the
        // literal is the receiver of equals.
        return !"0".equals(notePayableInfo.getIsNewECDS());
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // For example, batch sequence id B1 with draft type T1 gives "B1_T1"; a null part appears
        // as the text "null".
        return notePayableInfo.getBatchSeqId() + "_" + notePayableInfo.getDraftType();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return getDefautPackageKey(notePayableInfo);
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return getDefautPackageKey(notePayableInfo);
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return getDefautPackageKey(notePayableInfo);
    }

    @Override
    protected String getRemitRevocationImplClass() {
        // null: no revocation implementation class is supplied here.
        return null;
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return getDefautPackageKey(notePayableInfo);
    }

    @Override
    protected String getNoteCancleImplClass() {
        // null: no withdrawal implementation class is supplied here.
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return getDefautPackageKey(notePayableInfo);
    }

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
        return ResManager.loadKDString("电票应付路由", "NotePayablePretreatImpl_0", "ebg-note-banks-ccb-ccip");
    }
}
