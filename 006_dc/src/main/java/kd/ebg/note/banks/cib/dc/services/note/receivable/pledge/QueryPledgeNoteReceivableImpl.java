/*
 * Queries the bank for the status of notes sent by PledgeNoteReceivableImpl, through the same
 * shared packer and parser as the payment status query. parse hands the request's notes to the
 * parser and returns that same list, so the caller sees whatever state the parser sets on those
 * objects.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.pledge;

import java.util.List;

import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    /**
     * Passes "15" and "01" to the shared packer, where the payment status query passes "17" and
     * "01". The batch size below matches the submitting class's ten.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return CIB_DC_Notepc_QueryPayPacker.QueryNoteReceivableStatusPacker(request.getNoteReceivableInfos(), "15", "01");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        CIB_DC_Notepc_QueryPayParser.QueryNodeReceivableStatusParser(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
}
