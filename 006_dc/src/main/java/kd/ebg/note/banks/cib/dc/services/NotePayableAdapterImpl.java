/*
 * Routes payable-note requests for this bank to the class that carries out each sub-business type.
 * completeBusiImplInfo takes subBizType, picks an implementation class and a package key for it,
 * and hands both to base-class setters together with the query class. For every type, the
 * isNewECDS flag chooses the class: "0" selects the class from the newnote package, and any other
 * value selects the one from the note package. Package keys for all supported types come from the
 * batch sequence id.
 */
package kd.ebg.note.banks.cib.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.accept.CodeLessAcceptNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.cancel.CancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.ConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.receive.CodeLessReceiveNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.register.RegisterNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.revocation.CodeLessRevocationNoteImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.cancel.CancleNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.confirm.ConfirmNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayableAdapterImpl extends AbstractNotePayablePretreatImpl {

    /**
     * Steps run in this order: default package key, type dispatch, then the setImplClass,
     * setPackageKey and setQueryImplClass calls. A null subBizType throws a NullPointerException
     * at the first comparison.
     */
    public void completeBusiImplInfo(NotePayableInfo notePayableInfo) {

        // The default key is the batch sequence id. Each type's key getter also returns that id,
        // so the later setPackageKey writes the same value unless a subclass overrides a getter.
        notePayableInfo.setPackageKey(getDefautPackageKey(notePayableInfo));
        String subBizType = notePayableInfo.getSubBizType();
        String implClass = "";
        String packageKey = "";
        // Supported types are remit_accept, remit_receive, remit_register, remit_revocation,
        // remit_cancle and remit_confirm. Any other string throws a service exception naming it.
        if (subBizType.equals("remit_accept")) {
            implClass = getRemitAcceptImplClass(notePayableInfo);//设置承兑的业务实现类
            packageKey = getRemitAcceptPackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_receive")) {
            implClass = getRemitReceiveImplClass(notePayableInfo);//设置接收的业务实现类
            packageKey = getRemitReceivePackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_register")) {
            implClass = getRemitRegisterImplClass(notePayableInfo);//设置登记的业务实现类
            packageKey = getRemitRegisterPackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_revocation")) {
            implClass = getRemitRevocationImplClass(notePayableInfo);//设置撤销的业务实现类
            packageKey = getRemitRevocationPackageKey(notePayableInfo);
        } else if ("remit_cancle".equals(subBizType)) {
            implClass = getNoteCancleImplClass(notePayableInfo);
            packageKey = getNoteCanclePackageKey(notePayableInfo);
        } else if (subBizType.equals("remit_confirm")) {
            implClass = getRemitConfirmImplClass(notePayableInfo);//设置确认的业务实现类
            packageKey = getRemitConfirmPackageKey(notePayableInfo);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "NotePayableAdapterImpl_1",
                    "ebg-note-banks-cib-dc", new Object[]{}), subBizType));
        }
        // The setters run only after a type has matched. An unknown type therefore leaves info
        // with just the default package key.
        setImplClass(notePayableInfo, implClass, subBizType);
        //应付票据的packagekey
        setPackageKey(notePayableInfo, packageKey);
        setQueryImplClass(notePayableInfo);
    }

    /*
     * 默认批次号
     * */
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * The no-argument form returns null. Routing uses the overload that takes the info.
     */
    protected String getRemitAcceptImplClass() {
        return null;
    }

    /**
     * isNewECDS "0" selects CodeLessAcceptNoteImpl, and any other value such as "1" selects
     * AcceptNotePayableImpl. A null flag throws a NullPointerException.
     */
    protected String getRemitAcceptImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodeLessAcceptNoteImpl.class.getName();
        } else {
            return AcceptNotePayableImpl.class.getName();
        }
    }

    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    protected String getRemitReceiveImplClass() {
        return null;
    }

    /**
     * Same flag rule: "0" gives CodeLessReceiveNoteImpl, and any other value gives
     * ReceiveNotePayableImpl.
     */
    protected String getRemitReceiveImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodeLessReceiveNoteImpl.class.getName();
        } else {
            return ReceiveNotePayableImpl.class.getName();
        }
    }

    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Same flag rule: "0" gives RegisterNoteImpl, and any other value gives
     * RegisterNotePayableImpl.
     */
    protected String getRemitRegisterImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return RegisterNoteImpl.class.getName();
        } else {
            return RegisterNotePayableImpl.class.getName();
        }
    }

    protected String getRemitRegisterImplClass() {
        return null;
    }

    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    protected String getRemitRevocationImplClass() {
        return null;
    }

    /**
     * Same flag rule: "0" gives CodeLessRevocationNoteImpl, and any other value gives
     * RevocationNotePayableImpl.
     */
    protected String getRemitRevocationImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CodeLessRevocationNoteImpl.class.getName();
        } else {
            return RevocationNotePayableImpl.class.getName();
        }
    }

    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    /**
     * Unlike the other no-argument forms, this one returns the note-package cancel class whatever
     * the flag.
     */
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    /**
     * Same flag rule: "0" gives CancelNoteImpl, and any other value gives CancleNotePayableImpl.
     */
    protected String getNoteCancleImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return CancelNoteImpl.class.getName();
        } else {
            return CancleNotePayableImpl.class.getName();
        }
    }

    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest) {
        // Returns no response. This class only chooses implementations and does not carry out a
        // bank call itself.
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    /**
     * The description is loaded through ResManager under key NotePayableAdapterImpl_0, so it
     * follows the current locale.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据路由", "NotePayableAdapterImpl_0", "ebg-note-banks-cib-dc", new Object[]{});
    }

    /**
     * Returns the note-package confirm class whatever the flag, unlike the overload below.
     */
    protected String getRemitConfirmImplClass() {
        return ConfirmNotePayableImpl.class.getName();
    }

    /**
     * Same flag rule: "0" gives ConfirmNoteImpl, and any other value gives ConfirmNotePayableImpl.
     */
    protected String getRemitConfirmImplClass(NotePayableInfo notePayableInfo) {
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            return ConfirmNoteImpl.class.getName();
        } else {
            return ConfirmNotePayableImpl.class.getName();
        }
    }

    protected String getRemitConfirmPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }
}
