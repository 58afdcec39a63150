/*
 * Withdraws a receivable business that the other party has not yet signed. It builds on
 * PaymentNoteReceivableImpl's common account, package and amount fields and adds only the business
 * type being withdrawn. Status follows through the shared sync query class.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 撤回待对方签收的业务(DLECDCHS), 报文格式同 PaymentNoteReceivableImpl
 */
public class CancleNoteReceivableImpl extends PaymentNoteReceivableImpl {

    /**
     * A withdrawal names only which pending business to pull back, taken from the info's operation
     * code.
     */
    @Override
    protected void addFields(Element root, NoteReceivableInfo info) {
        JDomUtils.addChild(root, "busiType", info.getOperationCode()); // 撤回的业务类型, 如 10 背书
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDCHS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回待对方签收的业务", "CancleNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
