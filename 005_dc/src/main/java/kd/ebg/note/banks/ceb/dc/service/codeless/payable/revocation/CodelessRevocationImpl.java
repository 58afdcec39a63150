/*
 * Keeps CodelessAcceptImpl's flow, including connection setup through the overridden getBizCode,
 * but sends b2e016013.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 撤票--无码化：出票已登记或已承兑、未提示收票的票据
 */
public class CodelessRevocationImpl extends CodelessAcceptImpl {

    /**
     * Synchronises with the generic QueryPayableImpl; no revocation-specific query class is named.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016013";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票申请", "CodelessRevocationImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
