/*
 * Submits receivable-note actions to the bank. pack builds a head from getBizCode and adds one
 * record per NoteReceivableInfo, and parse passes the bank reply and the same infos to
 * CEBHelper.parse. getBizCode is read in both configFactory and pack, so a subclass only needs to
 * override that method, the description and defaultQueryClass to get this same record layout and
 * parsing under its own code. Each submission is later followed up by whichever query class
 * defaultQueryClass returns.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 签收（一代电票）：对待本账户签收的业务（OperationCode：02 提示承兑，03 提示收票，10 背书，11 贴现，18 质押，
 * 19 解除质押，20 提示付款）签收（SU00）或拒绝（SU01）。每张票据一条明细；背书、贴现、质押、解除质押、
 * 提示付款与撤回用同样的组包（对方账户、利率等按业务填写）与解析。
 */
public class NoteImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        // The endorse, discount, pledge, release, payment and withdrawal subclasses inherit this
        // batch size of 20.
        return 20;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The base sign-in action is synced by QuerySignInfo, and each subclass swaps in its own
        // thin subclass of it.
        return QuerySignInfo.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016031";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收", "NoteImpl_4", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Connection setup is keyed by getBizCode, so a subclass's code is applied here without
        // any further overrides.
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        Element root = CEBHelper.packHead(getBizCode());
        for (NoteReceivableInfo info : request.getNoteReceivableInfos()) {
            // Each record is keyed by the note's bank detail sequence ID; QuerySignInfo later
            // resends this same ID, and parse uses it as the match key.
            Element data = CEBHelper.addRecord(root, info.getBankDetailSeqId(), info.getDrawerAccNo());
            CEBHelper.add(data, "BillNo", info.getBillNo());
            CEBHelper.add(data, "DraftType", info.getDraftType());
            CEBHelper.add(data, "Amount", info.getAmount());
            // The same fields are passed for every subclass, so fields that a given business does
            // not use are still handed to CEBHelper.add from the info.
            CEBHelper.add(data, "OperationCode", info.getOperationCode());
            CEBHelper.add(data, "OtherInfo", info.getOtherInfo());
            CEBHelper.add(data, "PayeeAccNo", info.getPayeeAccNo());
            CEBHelper.add(data, "PayeeAccName", info.getPayeeAccName());
            CEBHelper.add(data, "PayeeBankCnaps", info.getPayeeBankCnaps());
            CEBHelper.add(data, "PayeeBankName", info.getPayeeBankName());
            CEBHelper.add(data, "TransferFlag", info.getTransferFlag());
            // The DisCountRate tag keeps its capital C, and that exact spelling is what gets sent,
            // so it must not be normalised.
            CEBHelper.add(data, "DisCountRate", info.getDisCountRate());
            CEBHelper.add(data, "DiscountType", info.getDiscountType());
            CEBHelper.add(data, "Explanation", info.getExplanation());
        }
        return CEBHelper.toXml(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // FAIL is the fallback state here, while QuerySignInfo passes UNKNOWN; both map fields
        // with CEBHelper::receivableFields.
        return CEBHelper.parse(responseStr, request.getNoteReceivableInfos(), NoteReceivableInfo::getBankDetailSeqId,
                EBGNoteReceivableUtils::setPaymentState, PaymentState.FAIL, CEBHelper::receivableFields);
    }
}
