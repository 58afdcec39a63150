/*
 * Routes a receivable-note request to the bank implementation that will process it.
 * completeBusiImplInfo first sets the batch sequence id as the package key. It then matches the
 * sub business type against seven known values and, for the match, asks two protected hooks for a
 * package key and an implementation class name. Each class hook picks one of two implementations
 * by the request's new-ECDS flag, so a subclass can change the key or class for one business type
 * by overriding only that hook. The chosen values go to inherited setters, and an unknown sub type
 * ends in a service exception.
 */
package kd.ebg.note.banks.cib.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.cancel.ReceivableCancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.discount.ReceivableDiscountNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.endorse.ReceivableEndorseNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.payment.ReceivablePaymentNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge.ReceivablePledgeNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.repledge.ReceivableRepledgeNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.signin.ReceivableSigninNoteImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.cancel.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.repledge.RepledgeNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteRecivableAdapterImpl extends AbstractNoteReceivablePretreatImpl {

    public void completeBusiImplInfo(NoteReceivableInfo noteReceivableInfo) {
        // The default key is set before the sub type is examined, so even when the sub type is
        // unrecognised and the method throws, the info already carries the batch sequence id as
        // its package key.
        noteReceivableInfo.setPackageKey(getDefautPackageKey(noteReceivableInfo));
        String subBizType = noteReceivableInfo.getSubBizType();
        String id = "";
        String implClass = "";
        // subBizType must be non-null: the first comparison calls equals on it, so a null value
        // fails here before the constant-first check for note_cancle is reached.
        if (subBizType.equals("note_discount")) {
            id = getNoteDiscountPackageKey(noteReceivableInfo);
            implClass = getNoteDiscountImplClass(noteReceivableInfo);
        } else if (subBizType.equals("note_endorse")) {
            id = getNoteEndoresePackageKey(noteReceivableInfo);
            implClass = getNoteEndoreseImplClass(noteReceivableInfo);
        } else if (subBizType.equals("note_signin")) {
            id = getNoteSignInPackageKey(noteReceivableInfo);
            implClass = getNoteSignInImplClass(noteReceivableInfo);
        } else if (subBizType.equals("pledge_note")) {
            id = getPledgeNotePackageKey(noteReceivableInfo);
            implClass = getPledgeNoteImplClass(noteReceivableInfo);
        } else if (subBizType.equals("present_payment")) {
            id = getPresentPaymentPackageKey(noteReceivableInfo);
            implClass = getPresentPaymentImplClass(noteReceivableInfo);
        } else if (subBizType.equals("remove_pledge")) {
            id = getRemovePledgePackageKey(noteReceivableInfo);
            implClass = getRemovePledgeImplClass(noteReceivableInfo);
        } else if ("note_cancle".equals(subBizType)) {
            id = getNoteCanclePackageKey(noteReceivableInfo);
            implClass = getNoteCancleImplClass(noteReceivableInfo);
        } else {
            // Any sub type outside the seven handled values ends here, and the %s in the localized
            // message template is filled with the unmatched sub type.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "NoteRecivableAdapterImpl_1", "ebg-note-banks-cib-dc", new Object[0]), subBizType));
        }

        // Reached only after a branch matched. Every key hook here returns the batch sequence id,
        // so the key is the same as the default unless a subclass overrides a hook; the query
        // implementation class is set last.
        setPackageKey(noteReceivableInfo, id);
        setImplClass(noteReceivableInfo, implClass, subBizType);
        setQueryImplClass(noteReceivableInfo);

    }

    /**
     * Every package-key hook in this class returns the batch sequence id, so all requests with the
     * same batch sequence id get the same key.
     */
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * The no-argument variant returns the class from the note package without reading the new-ECDS
     * flag; the routing method calls the overload that takes the info.
     */
    protected String getNoteDiscountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    /**
     * Only the exact string "0" selects the class from the newnote package, and any other value
     * selects the note-package class. The flag must be non-null, because equals is called on it.
     */
    protected String getNoteDiscountImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivableDiscountNoteImpl.class.getName();
        } else {
            return DiscountNoteReceivableImpl.class.getName();
        }
    }

    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    /**
     * Same flag rule as discount: "0" gives ReceivableEndorseNoteImpl, and any other value gives
     * EndorseNoteReceivableImpl.
     */
    protected String getNoteEndoreseImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivableEndorseNoteImpl.class.getName();
        } else {
            return EndorseNoteReceivableImpl.class.getName();
        }
    }

    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteSignInImplClass() {
        return SigninNoteReceivableImpl.class.getName();
    }

    /**
     * "0" gives ReceivableSigninNoteImpl, and any other value gives SigninNoteReceivableImpl.
     */
    protected String getNoteSignInImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivableSigninNoteImpl.class.getName();
        } else {
            return SigninNoteReceivableImpl.class.getName();
        }
    }

    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getPledgeNoteImplClass() {
        return PledgeNoteReceivableImpl.class.getName();
    }

    /**
     * "0" gives ReceivablePledgeNoteImpl, and any other value gives PledgeNoteReceivableImpl.
     */
    protected String getPledgeNoteImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivablePledgeNoteImpl.class.getName();
        } else {
            return PledgeNoteReceivableImpl.class.getName();
        }
    }

    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
    }

    /**
     * Serves present_payment: "0" gives ReceivablePaymentNoteImpl, and any other value gives
     * PaymentNoteReceivableImpl.
     */
    protected String getPresentPaymentImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivablePaymentNoteImpl.class.getName();
        } else {
            return PaymentNoteReceivableImpl.class.getName();
        }
    }

    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getRemovePledgeImplClass() {
        return RepledgeNoteReceivableImpl.class.getName();
    }

    /**
     * Serves the remove_pledge sub type: "0" gives ReceivableRepledgeNoteImpl, and any other value
     * gives RepledgeNoteReceivableImpl.
     */
    protected String getRemovePledgeImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivableRepledgeNoteImpl.class.getName();
        } else {
            return RepledgeNoteReceivableImpl.class.getName();
        }
    }

    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    protected String getNoteCancleImplClass() {
        return CancleNoteReceivableImpl.class.getName();
    }

    /**
     * Serves note_cancle: "0" gives ReceivableCancelNoteImpl, and any other value gives
     * CancleNoteReceivableImpl.
     */
    protected String getNoteCancleImplClass(NoteReceivableInfo noteReceivableInfo) {
        if (noteReceivableInfo.getIsNewECDS().equals("0")) {
            return ReceivableCancelNoteImpl.class.getName();
        } else {
            return CancleNoteReceivableImpl.class.getName();
        }
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;

    }

    /**
     * The description is loaded by resource key from the ebg-note-banks-cib-dc project.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据路由", "NoteRecivableAdapterImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

}
