/*
 * Runs the sync query inherited from QueryPaymentNoteReceivableImpl for discounts, changing only
 * the description.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;

/**
 * 贴现结果查询, 同 QueryPaymentNoteReceivableImpl 的业务结果同步交易
 */
public class QueryDiscountNoteReceivableImpl extends QueryPaymentNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现结果查询", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
