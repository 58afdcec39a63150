/*
 * Gives the shared ICBC_OPA_QueryPayable base the transaction code REVOBILL, so the base looks up
 * results of withdrawal instructions.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryPayable;

/**
 * 撤回同步：查询REVOBILL指令的结果
 */
public class QueryCancleNotePayableImpl extends ICBC_OPA_QueryPayable {

    @Override
    protected String getQryTransCode() {
        return "REVOBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回同步", "QueryCancleNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
