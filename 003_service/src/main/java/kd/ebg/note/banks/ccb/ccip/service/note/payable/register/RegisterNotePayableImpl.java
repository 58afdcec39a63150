/*
 * Issue registration under transaction code P1CPEN101: the parent acceptance submission flow does
 * the sending, with QueryRegisterNotePayableImpl as the result query, and this class only
 * overrides packDraft to add the issue fields to one note's group element.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * P1CPEN101 出票登记(电票一代): 每张票据带出票日、到期日、转让标记及出票人、承兑人、收款人; 银行登记后给出票号
 */
public class RegisterNotePayableImpl extends AcceptNotePayableImpl {

    public RegisterNotePayableImpl() {
        super("P1CPEN101", ResManager.loadKDString("出票登记", "RegisterNotePayableImpl_0", "ebg-note-banks-ccb-ccip"),
                QueryRegisterNotePayableImpl.class, false);
    }

    /**
     * Writes the fields in this fixed order: the issue date taken from the booking date and the
     * due date, both through LocalDateUtil.formatDate, the transfer flag, then account name,
     * account number and branch number of drawer, acceptor and payee, the acceptor and payee bank
     * names, and the remark. A null value becomes empty CDATA through addChildCDData, so no tag is
     * ever left out of the group.
     */
    @Override
    protected void packDraft(Element group, NotePayableInfo info) {
        JDomExtUtils.addChildCDData(group, "IssuOfPpr_Dt", LocalDateUtil.formatDate(info.getBookingDate()));
        JDomExtUtils.addChildCDData(group, "Bill_ExDat", LocalDateUtil.formatDate(info.getDueDate()));
        JDomExtUtils.addChildCDData(group, "EBillFrbdTrsferMarkCd", info.getTransferFlag());
        JDomExtUtils.addChildCDData(group, "Bl_Rmtr_AccNm", info.getDrawerAccName());
        JDomExtUtils.addChildCDData(group, "Rmtr_AcNoInf", info.getDrawerAccNo());
        JDomExtUtils.addChildCDData(group, "Rmtr_DepBnk_BrNo", info.getDrawerBankCnaps());
        JDomExtUtils.addChildCDData(group, "Bl_Acptr_AccNm", info.getAcceptorAccName());
        JDomExtUtils.addChildCDData(group, "Acptr_AcNoInf", info.getAcceptorAccNo());
        JDomExtUtils.addChildCDData(group, "Acptr_DepBnk_BrNo", info.getAcceptorBankCnaps());
        JDomExtUtils.addChildCDData(group, "Acptr_DpBkNm", info.getAcceptorBankName());
        JDomExtUtils.addChildCDData(group, "Bl_RcvPymtPs_AccNm", info.getPayeeAccName());
        JDomExtUtils.addChildCDData(group, "RcvPymtPs_AccNo", info.getPayeeAccNo());
        JDomExtUtils.addChildCDData(group, "RPPDBnk_BrNo", info.getPayeeBankCnaps());
        JDomExtUtils.addChildCDData(group, "Bl_RPPDBnk_Nm", info.getPayeeBankName());
        JDomExtUtils.addChildCDData(group, "Rmrk", info.getExplanation());
    }
}
