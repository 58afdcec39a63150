/*
 * Queries the bank for the status of note sign-in requests. pack turns the first info's operation
 * code into a bank business type and passes it, together with the code "02", to the shared
 * status-query packer. parse gives the response and the request's list to the shared parser and
 * returns that same list.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.signin;

import java.util.List;

import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 票据签收查询
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        String BUSINESSTYPE = null;
        // Only the first info's operation code is read, so the whole batch is queried with one
        // business type.
        String operationCode = receivableInfos.get(0).getOperationCode();
        // 按操作码映射银行业务类型
        if("02".equals(operationCode)){
            BUSINESSTYPE = "03";
        }else if("03".equals(operationCode)){
            BUSINESSTYPE = "05";
        }else if("10".equals(operationCode)){
            BUSINESSTYPE = "07";
        }else if("19".equals(operationCode)){
            BUSINESSTYPE = "16";
        }else if("20".equals(operationCode)){
            BUSINESSTYPE = "17";
        }else if("21".equals(operationCode)){
            BUSINESSTYPE = "18";
        }
        return CIB_DC_Notepc_QueryPayPacker.QueryNoteReceivableStatusPacker(receivableInfos,BUSINESSTYPE,"02");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
            List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
            // Results come back only through the infos in this list, which is the list that gets
            // returned.
            CIB_DC_Notepc_QueryPayParser.QueryNodeReceivableStatusParser(receivableInfos,responseStr);
            return receivableInfos;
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
        return true;
    }

}
