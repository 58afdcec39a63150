/*
 * Result query for receivable notes; the discount, endorsement, payment, pledge, release and
 * withdrawal queries extend it with only a new description. pack builds a head from
 * CEBHelper.QUERY_CODE and adds one record per note, holding the sequence ID and drawer account
 * used at submission plus BillNo. parse passes the reply to CEBHelper.parse, keyed on that
 * sequence ID.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 签收结果同步（一代电票）：按提交时的 ClientPatchID 查业务处理结果；各应收业务的同步都用它的组包与解析。
 * 查询被银行拒绝时结果未知。
 */
public class QuerySignInfo extends AbstractQueryNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 20;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return CEBHelper.QUERY_CODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收结果查询", "QuerySignInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // There is no filtering here: every NoteReceivableInfo matches.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The bank-specific setup for QUERY_CODE runs before the superclass configuration.
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        Element root = CEBHelper.packHead(getBizCode());
        for (NoteReceivableInfo info : request.getNoteReceivableInfos()) {
            // The resent sequence ID ties this query record to the original sign-in or subclass
            // submission.
            CEBHelper.add(CEBHelper.addRecord(root, info.getBankDetailSeqId(), info.getDrawerAccNo()), "BillNo", info.getBillNo());
        }
        return CEBHelper.toXml(root);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // UNKNOWN is the fallback state passed to CEBHelper.parse, unlike the FAIL passed by the
        // sign-in request.
        return CEBHelper.parse(responseStr, request.getNoteReceivableInfos(), NoteReceivableInfo::getBankDetailSeqId,
                EBGNoteReceivableUtils::setPaymentState, PaymentState.UNKNOWN, CEBHelper::receivableFields);
    }
}
