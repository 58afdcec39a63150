/*
 * Keeps CodelessAcceptImpl's batching and connection setup but sends b2e016014. The inherited
 * configFactory reads that code through getBizCode.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 撤回--无码化：收回对方尚未签收的提示承兑（operationCode 02）或提示收票（03）
 */
public class CodelessCanclePayableImpl extends CodelessAcceptImpl {

    /**
     * The generic QueryPayableImpl is used here; the operation-specific query classes differ from
     * it only in description.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016014";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回申请", "CodelessCanclePayableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
