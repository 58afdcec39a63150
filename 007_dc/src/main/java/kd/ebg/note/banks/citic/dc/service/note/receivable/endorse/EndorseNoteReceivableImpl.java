/*
 * Sends a receivable endorsement. It adds the endorsee and the transferability flag after
 * PaymentNoteReceivableImpl's common fields. DiscountNoteReceivableImpl extends this class and
 * calls these fields first, then adds its own.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 背书转让(DLECDBSZ), 报文格式同 PaymentNoteReceivableImpl
 */
public class EndorseNoteReceivableImpl extends PaymentNoteReceivableImpl {

    /**
     * These fields follow the account, package and amount fields that the parent's pack writes
     * first; order matters if DiscountNoteReceivableImpl extends this.
     */
    @Override
    protected void addFields(Element root, NoteReceivableInfo info) {
        JDomUtils.addChild(root, "pyeeAcc", info.getPayeeAccNo()); // 被背书人账号
        JDomUtils.addChild(root, "payeeNm", info.getPayeeAccName()); // 被背书人名称
        JDomUtils.addChild(root, "payeeDepbnkBrcode", info.getPayeeBankCnaps()); // 被背书人开户行行号
        JDomUtils.addChild(root, "tfrFlag", info.getTransferFlag()); // 可转让标志 EM00 可转让 EM01 不得转让
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDBSZ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让", "EndorseNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
