/*
 * Packs the full note-issue registration for one payable note from the drawer, payee, acceptor,
 * amount, due date and flag fields, replacing the parent's shorter pack. Parsing, batch size 1 and
 * match are inherited from AcceptNotePayableImpl. Status follow-up uses
 * QueryRegisterNotePayableImpl, which sends this request's serial as oriClientID.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.util.CITIC_DC_Packer;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 应付：出票登记(DLECDCPD), 一笔一报文; 应答同 AcceptNotePayableImpl, 另带银行登记的票据包号
 */
public class RegisterNotePayableImpl extends AcceptNotePayableImpl {

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        // As in the parent, the bank detail serial is the request serial that the sync query later
        // refers back to.
        Element root = CITIC_DC_Packer.head(getBizCode(), info.getBankDetailSeqId());
        JDomUtils.addChild(root, "accountNo", info.getDrawerAccNo()); // 出票人账号
        JDomUtils.addChild(root, "rmtrNm", info.getDrawerAccName()); // 出票人名称
        JDomUtils.addChild(root, "billTp", info.getDraftType()); // 票据类型 AC01 银承 AC02 商承
        // toPlainString writes the amount as plain digits, with no exponent form.
        JDomUtils.addChild(root, "billfaceAmt", info.getAmount().toPlainString()); // 票面金额
        JDomUtils.addChild(root, "expDt", LocalDateUtil.formatDate(info.getDueDate())); // 到期日
        JDomUtils.addChild(root, "tfrFlag", info.getTransferFlag()); // 可转让标志 EM00 可转让 EM01 不得转让
        JDomUtils.addChild(root, "pyeeAcc", info.getPayeeAccNo()); // 收款人账号
        JDomUtils.addChild(root, "payeeNm", info.getPayeeAccName()); // 收款人名称
        JDomUtils.addChild(root, "payeeDepbnkBrcode", info.getPayeeBankCnaps()); // 收款人开户行行号
        JDomUtils.addChild(root, "accpAcc", info.getAcceptorAccNo()); // 承兑人账号
        JDomUtils.addChild(root, "accpNam", info.getAcceptorAccName()); // 承兑人名称
        JDomUtils.addChild(root, "acptrDepbnkBrcode", info.getAcceptorBankCnaps()); // 承兑人开户行行号
        // The auto-accept and auto-receive flags are passed through as stored on the info; this
        // code does not map or translate them.
        JDomUtils.addChild(root, "autoAcptFlag", info.getAutoAccept()); // 自动提示承兑 1 是 0 否
        JDomUtils.addChild(root, "autoRcvFlag", info.getAutoReceive()); // 自动提示收票 1 是 0 否
        JDomUtils.addChild(root, "remark", info.getExplanation()); // 备注
        return CITIC_DC_Packer.toXml(root);
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDCPD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票登记", "RegisterNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
