/*
 * Draft registration in the new-generation flow. Besides its own transaction code and description,
 * it replaces the inherited QueryPayable with a dedicated registration result query, while
 * batching stays at one note per request.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 新一代票据 出票登记(DLFETCPD), 同 CodelessAcceptNotePayableImpl
 */
public class CodelessRegisterNotePayableImpl extends CodelessAcceptNotePayableImpl {

    /**
     * 登记结果由 CodelessQueryRegisterImpl 同步(QueryPayable 不处理出票登记)
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRegisterImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLFETCPD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票出票登记", "CodelessRegisterNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
