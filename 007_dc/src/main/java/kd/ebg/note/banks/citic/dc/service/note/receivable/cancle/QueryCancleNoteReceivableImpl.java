/*
 * Runs the sync query inherited from QueryPaymentNoteReceivableImpl for withdrawals, changing only
 * the description.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;

/**
 * 撤回结果查询, 同 QueryPaymentNoteReceivableImpl 的业务结果同步交易
 */
public class QueryCancleNoteReceivableImpl extends QueryPaymentNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回结果查询", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
