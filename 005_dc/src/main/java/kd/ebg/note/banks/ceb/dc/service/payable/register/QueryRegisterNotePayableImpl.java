/*
 * Result query for payable notes; the acceptance, receipt, withdrawal and revocation queries
 * extend it and change nothing but their descriptions. pack adds one record per note under a head
 * built from CEBHelper.QUERY_CODE. Each record is identified by the bank detail sequence ID and
 * drawer account used at submission, and BillNo is its only body field. parse hands the response
 * and the request's notes to CEBHelper.parse, with the sequence ID getter as the key.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票登记结果同步（一代电票）：按提交时的 ClientPatchID 查业务处理结果，取票号与票据状态；
 * 各应付业务的同步都用它的组包与解析。查询被银行拒绝时结果未知。
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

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
        return ResManager.loadKDString("出票登记结果查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // There is no filtering here: every NotePayableInfo matches.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The bank-specific connection setup for QUERY_CODE is applied first, before the
        // superclass's own configuration.
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        Element root = CEBHelper.packHead(getBizCode());
        for (NotePayableInfo info : request.getNotePayableInfoList()) {
            // The sequence ID reused here must be the one from the original submission, because it
            // is the only link between this query record and the earlier request.
            CEBHelper.add(CEBHelper.addRecord(root, info.getBankDetailSeqId(), info.getDrawerAccNo()), "BillNo", info.getBillNo());
        }
        return CEBHelper.toXml(root);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // UNKNOWN is the fallback state given to CEBHelper.parse here, whereas the receivable
        // sign-in request passes FAIL.
        return CEBHelper.parse(responseStr, request.getNotePayableInfoList(), NotePayableInfo::getBankDetailSeqId,
                EBGNotePayableUtils::setPaymentState, PaymentState.UNKNOWN, CEBHelper::payableFields);
    }
}
