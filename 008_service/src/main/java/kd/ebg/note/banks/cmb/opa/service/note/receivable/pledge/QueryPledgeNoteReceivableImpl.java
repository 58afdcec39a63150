/*
 * Reports the outcome of a pledge by inheriting the sign-in result query unchanged: one note per
 * batch, looked up by channel serial number. Only the business description differs.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl;

/**
 * 质押结果查询: 与签收结果同一交易详情查询
 */
public class QueryPledgeNoteReceivableImpl extends QuerySigninNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押结果查询", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }
}
