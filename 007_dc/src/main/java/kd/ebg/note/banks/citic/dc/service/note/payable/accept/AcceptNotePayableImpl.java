/*
 * Packs a single-note prompt-acceptance request, with the note's bank detail serial as the request
 * serial, and passes the bank reply to the shared payable parser. Subclasses override the
 * transaction code and the query class to reuse this packing; RegisterNotePayableImpl also
 * replaces pack. Status follow-up goes through the query class from defaultQueryClass, whose
 * DLECDSYN request sends the same serial back to the bank.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.util.CITIC_DC_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 应付：提示承兑(DLECDTCD), 一笔一报文, 出票人对已登记的票据发起.
 * 提示收票、撤票、撤回与之同一报文格式, 只是交易代码不同; 出票登记另有报文体, 应答相同.
 */
public class AcceptNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Only the first info is read; a batch size of 1 keeps each request to one note.
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        // The bank detail serial is used as the request serial; the sync query later sends it as
        // oriClientID to find this instruction.
        Element root = CITIC_DC_Packer.head(getBizCode(), info.getBankDetailSeqId());
        JDomUtils.addChild(root, "accountNo", info.getDrawerAccNo()); // 出票人账号
        JDomUtils.addChild(root, "fixBillPkgid", info.getBillNo()); // 票据包号
        // toPlainString keeps the amount out of exponent form; for example, 1E+4 is written as
        // 10000.
        JDomUtils.addChild(root, "billfaceAmt", info.getAmount().toPlainString()); // 票面金额
        return CITIC_DC_Packer.toXml(root);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // Passes false here, while the sync query classes pass true to the same parser.
        return CITIC_DC_Packer.parsePayable(request.getNotePayableInfoList(), responseStr, false);
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every info; NotePayablePretreatImpl decides which class handles it.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLECDTCD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
