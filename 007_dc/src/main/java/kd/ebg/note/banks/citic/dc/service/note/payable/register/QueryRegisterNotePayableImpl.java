/*
 * Packs the DLECDSYN status-sync request for one payable note: the original instruction's serial
 * and the bill package number, sent under a new serial. The reply is parsed with the sync flag
 * set. The payable query classes shown extend this class and change only the description, so they
 * all share the DLECDSYN code, the packing and the parsing. Business classes link to it through
 * defaultQueryClass.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.util.CITIC_DC_Packer;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 应付：业务结果同步(DLECDSYN), 按原交易的客户流水号查询指令处理状态; 应付各业务的同步都用此交易
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        // The sync is its own transaction and needs its own serial; the original instruction's
        // serial goes in oriClientID instead.
        Element root = CITIC_DC_Packer.head(getBizCode(), Sequence.gen14Sequence());
        JDomUtils.addChild(root, "oriClientID", info.getBankDetailSeqId()); // 原交易客户流水号
        JDomUtils.addChild(root, "fixBillPkgid", info.getBillNo()); // 票据包号
        return CITIC_DC_Packer.toXml(root);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // true marks this reply as a sync result for the shared parser, unlike the business
        // classes, which pass false.
        return CITIC_DC_Packer.parsePayable(request.getNotePayableInfoList(), responseStr, true);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * 由业务实现的 defaultQueryClass 指定
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLECDSYN";
    }

    @Override
    public String getBizDesc() {
        // Subclasses override only this description, so the same DLECDSYN transaction appears
        // under each business's name.
        return ResManager.loadKDString("出票登记结果查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
