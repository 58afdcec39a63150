/*
 * Sends sign-in through the parent's message layout with its own transaction code. It overrides
 * addFields to put the business type and sign flag on the root. Results are synced through
 * QuerySigninNoteReceivableImpl, which reuses the DLECDSYN query.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 签收(DLECDQSH), 报文格式同 PaymentNoteReceivableImpl
 */
public class SigninNoteReceivableImpl extends PaymentNoteReceivableImpl {

    @Override
    protected void addFields(Element root, NoteReceivableInfo info) {
        // The operation code is written as given, with no check here, so a wrong code reaches the
        // bank unchanged.
        JDomUtils.addChild(root, "busiType", info.getOperationCode()); // 签收的业务类型, 如 03 提示收票
        // The sign flag travels in the generic otherInfo field, so callers must place the accept
        // or refuse code there.
        JDomUtils.addChild(root, "signFlag", info.getOtherInfo()); // 签收标志 SU00 同意签收 SU01 拒绝签收
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDQSH";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收", "SigninNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
