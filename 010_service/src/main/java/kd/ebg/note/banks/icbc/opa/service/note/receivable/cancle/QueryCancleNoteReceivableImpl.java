/*
 * Binds the shared receivable result query to one original transaction code; the base doBiz passes
 * it to ICBC_OPA_Packer.doQueryReceive, and getBizDesc gives the label localized under key
 * QueryCancleNoteReceivableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryReceivable;

/**
 * 应收票据撤回同步：查询REVOBILL指令的结果
 */
public class QueryCancleNoteReceivableImpl extends ICBC_OPA_QueryReceivable {

    @Override
    protected String getQryTransCode() {
        return "REVOBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据撤回同步", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
