/*
 * Builds and parses the status query for endorsement submissions by handing off to
 * CIB_DC_Notepc_QueryPayPacker and CIB_DC_Notepc_QueryPayParser. It passes the fixed codes "07"
 * and "01" and reports a batch size of 10, where the discount query passes "09" and reports 0.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.endorse;

import java.util.List;

import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    /**
     * 打包
     *
     * @param request 该笔发送银行对象
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return CIB_DC_Notepc_QueryPayPacker.QueryNoteReceivableStatusPacker(request.getNoteReceivableInfos(), "07", "01");
    }

    /**
     * 解析
     *
     * @param responseStr 该笔返回银行内容
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The parser's return value is not used. The request's own list is returned, so any status
        // results must already be written onto those note objects by the parser.
        CIB_DC_Notepc_QueryPayParser.QueryNodeReceivableStatusParser(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }

    /**
     * 获取背书的单次上限
     */
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务参数标识
     */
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
        return false;
    }
}
