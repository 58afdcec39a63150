/*
 * Inherits the whole result-sync request and parsing, and only gives pledge results their own
 * description label.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;

/**
 * 质押结果查询, 同 QueryPaymentNoteReceivableImpl 的业务结果同步交易
 */
public class QueryPledgeNoteReceivableImpl extends QueryPaymentNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押结果查询", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
