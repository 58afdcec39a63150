/*
 * Builds and reads the status query that follows a payable-note revocation, handing both
 * directions to the shared CIB DC query helpers. pack passes the request's note list and the fixed
 * code "06" to the query packer. parse lets the query parser update those same NotePayableInfo
 * objects from the response, then returns that list, so results are written in place rather than
 * into new objects.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        return CIB_DC_Notepc_QueryPayPacker.packQueryPay(notePayableInfoList, "06");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String response) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        // The parser writes into the request's own note objects, so the returned list is the one
        // the request already holds.
        CIB_DC_Notepc_QueryPayParser.parseQueryPay(notePayableInfos, response);

        return notePayableInfos;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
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
        return ResManager.loadKDString("撤票同步", "QueryRevocationNotePayableImpl_0", "ebg-note-banks-cib-dc");
    }


    @Override
    public int getBatchSize() {
        // The batch size of 10 matches the revocation request class, so one query can cover a
        // whole revocation batch.
        return 10;
    }
}
