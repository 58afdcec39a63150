/*
 * Sends the query for a batch of payable notes and reads its reply through the shared query packer
 * and parser, passing them the request's note list. The parser gets the same list that parse
 * returns, so any change it makes to those note objects shows in the result, and the caller's
 * request holds the updated notes as well.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Only the request's note list goes into the message.
        return CIB_DC_Notepc_QueryPayPacker.packQueryPay2(request.getNotePayableInfoList());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The parser's own return value is not used; the results are the entries of
        // notePayableInfos.
        CIB_DC_Notepc_QueryPayParser.parseQueryPay2(notePayableInfos, responseStr);
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 10;//如果不是批量接口，就设1，否则返回实际需要的请求数量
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
        return ResManager.loadKDString("提示收票", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

    //当该银行接口有多个实现类，需要根据notePayableInfo选择对应类（即会有bank_payable_rel根据银企联变量匹配到具体的接口<如快付通、商票>），可实现该接口
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returning true means this implementation accepts every note, whatever its fields.
        return true;
    }
}
