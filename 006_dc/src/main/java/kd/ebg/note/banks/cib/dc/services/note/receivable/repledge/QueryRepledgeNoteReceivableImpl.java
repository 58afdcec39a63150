/*
 * Queries the bank for the processing status of a batch of pledge-release notes. pack builds the
 * query with the shared status-query packer. parse passes the response and the request's list to
 * the shared parser and returns that same list, so results reach the caller only through those
 * info objects.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.repledge;

import java.util.List;

import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 解除质押处理状态查询
 */
public class QueryRepledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // The fixed codes "16" and "01" are passed unchanged for every batch, and the whole list
        // goes into a single query request.
        return CIB_DC_Notepc_QueryPayPacker.QueryNoteReceivableStatusPacker(request.getNoteReceivableInfos(),"16","01");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        CIB_DC_Notepc_QueryPayParser.QueryNodeReceivableStatusParser(request.getNoteReceivableInfos(),responseStr);
        return request.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        // At most 10 infos are sent in one status query.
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
        // Every info is accepted by this query.
        return true;
    }


}
