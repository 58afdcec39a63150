/*
 * Sets up the codeless revocation request for payable notes at this bank. It reports business code
 * NEWEBCANCLTRNRQ and a localized description, and sends status follow-up to QueryNotePayableImpl.
 * Request building and result handling come from CodeLessAbstractNotePayableImpl.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

public class CodeLessRevocationNoteImpl extends CodeLessAbstractNotePayableImpl {

    /**
     * Reports a fixed batch size of 1 to the inherited framework, whereas the receivable status
     * query reports 0.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBCANCLTRNRQ";
    }

    @Override
    public String getBizDesc() {
       return  ResManager.loadKDString("撤票申请","CodeLessRevocationNoteImpl_0","ebg-note-banks-cib-dc",new Object[0]);
    }

}
