/*
 * Builds and reads the result-sync request for receivable notes. pack takes the first info of the
 * request and puts the original client serial number and the bill package number after a header.
 * The header gets a fresh value from Sequence.gen14Sequence as its own client ID, and the root is
 * then serialized. parse hands the response to the shared packer in sync mode, so the processing
 * status decides the final state. getBatchSize returns 1 and match returns false, so this class
 * only handles one note at a time and never claims an info by itself.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.util.CITIC_DC_Packer;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 应收：业务结果同步(DLECDSYN), 按原交易的客户流水号查询指令处理状态; 应收各业务的同步都用此交易
 */
public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Only index 0 is read, and a batch size of 1 keeps each request to a single note.
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        Element root = CITIC_DC_Packer.head(getBizCode(), Sequence.gen14Sequence());
        JDomUtils.addChild(root, "oriClientID", info.getBankDetailSeqId()); // 原交易客户流水号
        JDomUtils.addChild(root, "fixBillPkgid", info.getBillNo()); // 票据包号
        return CITIC_DC_Packer.toXml(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // Sync mode: a non-success status gives UNKNOWN, otherwise pbcPcsStat maps to SUCCESS,
        // FAIL or SUBMITED.
        return CITIC_DC_Packer.parseReceivable(request.getNoteReceivableInfos(), responseStr, true);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * 由业务实现的 defaultQueryClass 指定
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Inherited unchanged by the pledge and sign-in query subclasses, so all three send this
        // code.
        return "DLECDSYN";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款结果查询", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
