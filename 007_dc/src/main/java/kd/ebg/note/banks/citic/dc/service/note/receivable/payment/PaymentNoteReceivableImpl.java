/*
 * Packs a single-note receivable request and parses the reply with the shared receivable parser.
 * pack writes the holder account, bill package number and amount, then calls addFields. The
 * receivable subclasses shown override the code and addFields to reuse this packing. The note's
 * bank detail serial is the request serial, and the query class from defaultQueryClass follows
 * status with it.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.util.CITIC_DC_Packer;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 应收：提示付款(DLECDTFK), 一笔一报文, 持票人对所持票据发起.
 * 应收其它业务与之同一报文格式, 交易代码不同, 另在 addFields 中加各自的字段.
 */
public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Only the first info is read; a batch size of 1 keeps each request to one note.
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // The bank detail serial becomes the request serial, which later lets the status sync
        // identify this instruction.
        Element root = CITIC_DC_Packer.head(getBizCode(), info.getBankDetailSeqId());
        JDomUtils.addChild(root, "accountNo", info.getDrawerAccNo()); // 申请人(持票人)账号
        JDomUtils.addChild(root, "fixBillPkgid", info.getBillNo()); // 票据包号
        // toPlainString writes the amount as plain digits; for example, 1E+4 is written as 10000.
        JDomUtils.addChild(root, "billfaceAmt", info.getAmount().toPlainString()); // 票面金额
        // Called last, so business-specific fields always follow the three common ones.
        addFields(root, info);
        return CITIC_DC_Packer.toXml(root);
    }

    /**
     * 本业务另有的字段; 提示付款没有
     */
    protected void addFields(Element root, NoteReceivableInfo info) {
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // false marks this as a business reply; the sync query path passes a different flag to the
        // same parser.
        return CITIC_DC_Packer.parseReceivable(request.getNoteReceivableInfos(), responseStr, false);
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every info; NoteReceivablePretreatImpl picks which class handles it.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLECDTFK";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "PaymentNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
