/*
 * Binds the shared receivable result query to one original transaction code; the base doBiz passes
 * it to ICBC_OPA_Packer.doQueryReceive, and getBizDesc gives the label localized under key
 * QueryPledgeNoteReceivableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryReceivable;

/**
 * 质押同步：查询PLDEAPPLY指令的结果
 */
public class QueryPledgeNoteReceivableImpl extends ICBC_OPA_QueryReceivable {

    @Override
    protected String getQryTransCode() {
        return "PLDEAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押同步", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
