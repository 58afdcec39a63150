/*
 * Runs the sync query inherited from QueryPaymentNoteReceivableImpl for endorsements, changing
 * only the description.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;

/**
 * 背书结果查询, 同 QueryPaymentNoteReceivableImpl 的业务结果同步交易
 */
public class QueryEndorseNoteReceivableImpl extends QueryPaymentNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书结果查询", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
