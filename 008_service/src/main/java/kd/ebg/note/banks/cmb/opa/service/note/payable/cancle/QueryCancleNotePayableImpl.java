/*
 * Inherits everything but the description, including the batch size of one and the trsQuery by
 * drawer account and bank batch ID.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 撤销结果查询: 与出票结果同一交易详情查询
 */
public class QueryCancleNotePayableImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销结果查询", "QueryCancleNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }
}
