/*
 * Picks the codeless payable-note implementations for requests whose isNewECDS flag is "0". The
 * parent NotePayablePretreatImpl asks for one class name per operation: register, accept, receive,
 * revocation and cancel. The class keeps no state, and each getter returns the name of a fixed
 * class.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless;

import kd.ebg.note.banks.ceb.dc.service.NotePayablePretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.cancle.CodelessCanclePayableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.receive.CodelessReceiveImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.revocation.CodelessRevocationImpl;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由--无码化（新一代票据，isNewECDS 为 0）
 */
public class CodelessNotePayablePretreatImpl extends NotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // The literal is the receiver of equals, so a null flag gives false instead of a
        // NullPointerException.
        return "0".equals(notePayableInfo.getIsNewECDS());
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return CodelessRegisterImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return CodelessAcceptImpl.class.getName();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return CodelessReceiveImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return CodelessRevocationImpl.class.getName();
    }

    /**
     * Cancel maps to a class that inherits the acceptance flow but sends its own transaction code.
     */
    @Override
    protected String getNoteCancleImplClass() {
        return CodelessCanclePayableImpl.class.getName();
    }
}
