/*
 * Inherits the whole result-sync request and parsing, and only gives sign-in results their own
 * description label.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;

/**
 * 签收结果查询, 同 QueryPaymentNoteReceivableImpl 的业务结果同步交易
 */
public class QuerySigninNoteReceivableImpl extends QueryPaymentNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收结果查询", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
