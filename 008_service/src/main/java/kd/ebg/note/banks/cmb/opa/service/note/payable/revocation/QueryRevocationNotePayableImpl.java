/*
 * Inherits everything but the description, including the single-note trsQuery by drawer account
 * and bank batch ID.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 撤票结果查询: 与出票结果同一交易详情查询
 */
public class QueryRevocationNotePayableImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票结果查询", "QueryRevocationNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }
}
