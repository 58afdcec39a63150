/*
 * Maps each payable note business to the name of the class that handles it. appendData reads the
 * new-ECDS flag from the incoming info and stores it in a field. Each get...ImplClass getter then
 * returns the codeless class when that flag was "0", and the first-generation class otherwise. The
 * getters take no argument and read whatever flag was stored last, so appendData must run for an
 * info before the getters are asked about it. The batch sequence id is the default package key,
 * and every per-business package key is null. doBiz and getBizCode return null because this class
 * only routes.
 */
package kd.ebg.note.banks.citic.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.cancle.CodelessCancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由: 带新电票标识(isNewECDS=0)的走新一代票据的无码实现, 其余走电票一代的实现
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    /**
     * True when the last info passed to appendData had isNewECDS equal to "0". A null flag or any
     * other value leaves it false, which selects the first-generation classes.
     */
    private boolean newECDS;

    @Override
    public void appendData(NotePayableInfo notePayableInfo) {
        // Putting the constant on the left means a null flag does not throw and is treated as
        // first generation.
        newECDS = "0".equals(notePayableInfo.getIsNewECDS());
        super.appendData(notePayableInfo);
    }

    /**
     * Picks between the two classes using the stored flag and returns the fully qualified name.
     * For example, after appendData sees isNewECDS "0", getRemitRegisterImplClass returns
     * CodelessRegisterNotePayableImpl's name; after it sees "1" or null, it returns
     * RegisterNotePayableImpl's name.
     */
    private String implClass(Class<?> oldClass, Class<?> newClass) {
        return (newECDS ? newClass : oldClass).getName();
    }

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // The batch sequence id is the default package key; the per-business keys below all return
        // null.
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return implClass(RegisterNotePayableImpl.class, CodelessRegisterNotePayableImpl.class);
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return implClass(AcceptNotePayableImpl.class, CodelessAcceptNotePayableImpl.class);
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return implClass(ReceiveNotePayableImpl.class, CodelessReceiveNotePayableImpl.class);
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return implClass(RevocationNotePayableImpl.class, CodelessRevocationNotePayableImpl.class);
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    @Override
    protected String getNoteCancleImplClass() {
        return implClass(CancleNotePayableImpl.class, CodelessCancleNotePayableImpl.class);
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return null;
    }

    /**
     * Returns null because this router packs and sends no bank message of its own.
     */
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
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据路由", "NotePayablePretreatImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
