/*
 * Queries the result of one payable note. pack takes the first info and has MsgPacker.trsQuery
 * build a transaction-detail query keyed by the drawer account and the bank batch sequence ID.
 * parse lets ParserPayable.parsePayResult update the request's info list and returns that same
 * list. PostUtil adds its settings to the connection factory after the base ones.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 出票结果同步: 按渠道流水号查询交易详情(三联动出票在收款人签收后成功); 撤票、撤销的同步与之相同
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // One note per request, which pack relies on by reading index 0 only.
        return 1;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every info; RevocationNotePayableImpl reaches a subclass of this class through
        // defaultQueryClass.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "clttrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票结果查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base configuration runs first, so PostUtil's settings are applied last.
        super.configFactory(factory);
        PostUtil.configFactory(factory);
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        return MsgPacker.trsQuery(info.getDrawerAccNo(), info.getBankBatchSeqId(), logger);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // Results are written onto the caller's own info objects, and that list is returned.
        ParserPayable.parsePayResult(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }
}
