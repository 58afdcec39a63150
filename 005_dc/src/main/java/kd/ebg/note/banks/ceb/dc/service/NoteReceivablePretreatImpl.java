/*
 * Routes first-generation receivable notes to this bank's classes for sign-in, endorsement,
 * discount, pledge, pledge release, presentment for payment and cancellation. match accepts any
 * note whose isNewECDS is not "0". Every package-key getter, doBiz, getBizCode and getBizDesc
 * return null, and getDeveloper returns a fixed name.
 */
package kd.ebg.note.banks.ceb.dc.service;

import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由（一代电票，isNewECDS 不为 0）：按子业务类型选出业务实现类；没有贴现可用金额的实现
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // A null isNewECDS also matches, since only the exact string "0" is rejected.
        return !"0".equals(noteReceivableInfo.getIsNewECDS());
    }

    @Override
    protected String getNoteSignInImplClass() {
        // Fully qualified names separate the classes named NoteImpl, one per business package; the
        // repledge package supplies the pledge release class.
        return kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl.class.getName();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.receivable.endorse.NoteImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.receivable.discount.NoteImpl.class.getName();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.receivable.pledge.NoteImpl.class.getName();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.receivable.repledge.NoteImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.receivable.payment.NoteImpl.class.getName();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return kd.ebg.note.banks.ceb.dc.service.receivable.cancel.NoteImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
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
