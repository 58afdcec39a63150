/*
 * Asks the bank for the outcome of prompt-acceptance requests. Both message building and reply
 * parsing are delegated to the shared CIB_DC_Notepc_QueryPay packer and parser.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The whole note list goes into one query message.
        return CIB_DC_Notepc_QueryPayPacker.packQueryPay2(notePayableInfos);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // Any return value of the parser is ignored, so results reach the caller only through
        // changes the parser makes to the request's note objects, which are returned as the same
        // list.
        CIB_DC_Notepc_QueryPayParser.parseQueryPay2(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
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
        return ResManager.loadKDString("承兑同步", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }
}
