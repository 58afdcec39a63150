/*
 * Queries the drawer account's agreement before a bank acceptance is issued. The query is built
 * from the first payable note's drawer account and draft type and sent with function code
 * bnkbilnegqry. The reply and the whole note list go to ParserPayable, after which the same list
 * is wrapped in the response.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 银票出票前查询出票账号在招行的银承合作协议: 协议分行记入 reserved1, 协议编号记入 contractNo
 */
public class GetMessage4Register {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GetMessage4Register.class);

    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        JSONObject comQryX1 = new JSONObject();
        comQryX1.put("qryTyp", "LMTBNR");
        comQryX1.put("eacNbr", info.getDrawerAccNo());
        comQryX1.put("bilTyp", info.getDraftType());
        JSONObject body = MsgPacker.qryBody(info.getDrawerAccNo(), "comQryX1", comQryX1);
        String rsp = PostUtil.sendMsg(MsgPacker.pack("bnkbilnegqry", body, logger));
        // The parser receives the full list, although only the first note shaped the query.
        ParserPayable.parseBnkbilnegqry(request.getNotePayableInfoList(), rsp);
        return new EBBankNotePayableResponse(request.getNotePayableInfoList());
    }
}
