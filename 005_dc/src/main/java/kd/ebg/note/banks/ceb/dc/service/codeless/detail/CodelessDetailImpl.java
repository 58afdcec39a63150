/*
 * Dispatches a pending-sign-in query to a codeless query class chosen by the request's tranType
 * and returns that class's response unchanged. It sends no message of its own, which is why
 * getBizCode returns null.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.type.EndorseNoteDetailImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.type.PaymentNoteDetailImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.type.ReceiveNoteDetailImpl;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;

/**
 * 待签收票据查询--无码化：按查询的业务类型交给提示收票（03）、背书（10）、提示付款（20）待签收查询
 */
public class CodelessDetailImpl extends CodeLessAbstractNoteDetailImpl {

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据查询", "CodelessDetailImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        String tranType = request.getBody().getTranType();
        // A new delegate is created on every call, so no state is shared between queries.
        CodeLessAbstractNoteDetailImpl impl;
        if ("03".equals(tranType)) {
            impl = new ReceiveNoteDetailImpl();
        } else if ("10".equals(tranType)) {
            impl = new EndorseNoteDetailImpl();
        } else if ("20".equals(tranType)) {
            impl = new PaymentNoteDetailImpl();
        } else {
            // Any other tranType, null included, fails with the type formatted into the message.
            // For example, "11" yields the unsupported-type text with 11 filled in.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持的查询类型%s。",
                    "CodelessDetailImpl_1", "ebg-note-banks-ceb-dc", new Object[0]), tranType));
        }
        // The delegate runs its full query flow, so its own transaction code and parsing apply.
        return impl.doBiz(request);
    }
}
