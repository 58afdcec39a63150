/*
 * Synchronizes the outcome of a receivable-note application submitted earlier. pack builds a
 * transaction-detail query for the first note from its drawer account and bank batch serial. The
 * framework sends it through the connection set up in configFactory, and parse passes the reply
 * with the request's notes to ParserReceivable.parsePayResult. Every receivable query class in
 * this package extends it and changes only the description.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 签收结果同步: 按渠道流水号查询交易详情; 应收各业务的同步与之相同
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QuerySigninNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // One note per batch, because pack reads only the first entry of the request's list.
        return 1;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note regardless of its attributes.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same function code that MsgPacker.trsQuery puts in the request head, so the
        // framework's business code and the sent message agree.
        return "clttrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收结果查询", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Runs after the base configuration, so the exchange URI and the form content type written
        // by PostUtil are the last values set on the factory.
        PostUtil.configFactory(factory);
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // The drawer account serves both as the operating account and as the source of the query
        // header's client number when none is configured.
        return MsgPacker.trsQuery(info.getDrawerAccNo(), info.getBankBatchSeqId(), logger);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // Returns the request's own list rather than a new one, so the result is the same note
        // objects that were handed to the parser.
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }
}
