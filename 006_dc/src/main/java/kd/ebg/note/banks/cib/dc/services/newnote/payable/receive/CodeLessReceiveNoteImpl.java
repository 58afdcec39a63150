/*
 * Declares the codeless receive-note service for this bank: one note per batch,
 * QueryNotePayableImpl as its default status query, and NEWEBCOLLTRNRQ as its business code with a
 * localized description.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

public class CodeLessReceiveNoteImpl extends CodeLessAbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Default class used to query the outcome of these receive requests.
        return QueryNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBCOLLTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票申请","CodeLessReceiveNoteImpl_1","ebg-note-banks-cib-dc",new Object[0]);
    }

}
