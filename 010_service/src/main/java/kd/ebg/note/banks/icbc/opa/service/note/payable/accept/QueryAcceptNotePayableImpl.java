/*
 * Gives the shared ICBC_OPA_QueryPayable base the transaction code ACEPTBILL, so the base looks up
 * results of present-for-acceptance instructions.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryPayable;

/**
 * 提示承兑同步：查询ACEPTBILL指令的结果
 */
public class QueryAcceptNotePayableImpl extends ICBC_OPA_QueryPayable {

    @Override
    protected String getQryTransCode() {
        return "ACEPTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑同步", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
