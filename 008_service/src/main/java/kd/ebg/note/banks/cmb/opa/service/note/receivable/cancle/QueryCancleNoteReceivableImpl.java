/*
 * Reports the outcome of a revocation by inheriting the sign-in result query unchanged: one note
 * per batch, looked up by channel serial number. Only the business description differs.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl;

/**
 * 撤销结果查询: 与签收结果同一交易详情查询
 */
public class QueryCancleNoteReceivableImpl extends QuerySigninNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销结果查询", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }
}
