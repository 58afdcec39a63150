/*
 * Picks the codeless receivable-note implementations for requests whose isNewECDS flag is "0",
 * handing the parent NoteReceivablePretreatImpl one class name per operation. Sign-in,
 * endorsement, discount, presentment for payment and cancel each resolve to CodelessSigninImpl or
 * to a subclass of it. Those subclasses change only the transaction code and the description.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless;

import kd.ebg.note.banks.ceb.dc.service.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.cancle.CodelessCancleReceivableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin.CodelessSigninImpl;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由--无码化（新一代票据，isNewECDS 为 0）：签收、背书、贴现、提示付款、撤回；质押与解除质押没有无码化实现
 */
public class CodelessNoteReceivablePretreatImpl extends NoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Comparing from the literal side makes a null flag a non-match rather than an exception.
        return "0".equals(noteReceivableInfo.getIsNewECDS());
    }

    @Override
    protected String getNoteSignInImplClass() {
        return CodelessSigninImpl.class.getName();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return CodelessEndorseImpl.class.getName();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return CodelessDiscountImpl.class.getName();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        // Unlike the other getters here, both pledge getters return null, so anything reading them
        // has to cope with a missing class name.
        return null;
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return CodelessPaymentImpl.class.getName();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CodelessCancleReceivableImpl.class.getName();
    }
}
