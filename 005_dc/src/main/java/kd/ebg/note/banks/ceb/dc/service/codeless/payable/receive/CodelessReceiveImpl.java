/*
 * Keeps CodelessAcceptImpl's flow, including connection setup through the overridden getBizCode,
 * but sends b2e016012.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 提示收票--无码化
 */
public class CodelessReceiveImpl extends CodelessAcceptImpl {

    /**
     * Results are synchronised through CodelessQueryReceiveImpl, which differs from
     * QueryPayableImpl only in description.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryReceiveImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016012";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票申请", "CodelessReceiveImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
