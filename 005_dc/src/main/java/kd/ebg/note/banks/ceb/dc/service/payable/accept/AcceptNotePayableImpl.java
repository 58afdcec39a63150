/*
 * Packs a batch of payable-note entries into one CEB message for presentment for acceptance
 * (b2e016011), in batches of 20. It then reads back a state for each entry, and
 * QueryAcceptNotePayableImpl synchronises the results later. match accepts every entry. packDraft
 * is an empty hook that a subclass may override to add issuance fields.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 提示承兑（一代电票）：每张票据一条明细（票号、出票人账号、金额）；银行受理后处理中，由同步取结果。
 * 提示收票、撤票、撤回与出票登记用同样的组包与解析。
 */
public class AcceptNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 20;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016011";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Uses getBizCode, so an overriding subclass's code is the one that configures the
        // connection.
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        Element root = CEBHelper.packHead(getBizCode());
        for (NotePayableInfo info : request.getNotePayableInfoList()) {
            // The bank detail sequence id keys each record, and parse passes the same getter to
            // CEBHelper.parse as its key.
            Element data = CEBHelper.addRecord(root, info.getBankDetailSeqId(), info.getDrawerAccNo());
            CEBHelper.add(data, "BillNo", info.getBillNo());
            CEBHelper.add(data, "DraftType", info.getDraftType());
            CEBHelper.add(data, "Amount", info.getAmount());
            // 撤回时为要撤回的业务：02 提示承兑，03 提示收票
            CEBHelper.add(data, "OperationCode", info.getOperationCode());
            // The hook runs after the common fields, so anything a subclass adds follows them in
            // the same record; here it adds nothing.
            packDraft(data, info);
        }
        return CEBHelper.toXml(root);
    }

    /**
     * 出票登记的票面要素
     */
    protected void packDraft(Element data, NotePayableInfo info) {
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // Matching and state setting happen inside CEBHelper.parse. It receives the entries, the
        // sequence-id key, EBGNotePayableUtils.setPaymentState, PaymentState.FAIL and
        // CEBHelper::payableFields.
        return CEBHelper.parse(responseStr, request.getNotePayableInfoList(), NotePayableInfo::getBankDetailSeqId,
                EBGNotePayableUtils::setPaymentState, PaymentState.FAIL, CEBHelper::payableFields);
    }
}
