/*
 * Binds the shared payable result query to one original transaction code: the base doBiz hands
 * this code to ICBC_OPA_Packer.doQueryPayable, and getBizDesc returns a label localized under key
 * QueryReceiveNotePayableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryPayable;

/**
 * 提示收票同步：查询COLBIAPPLY指令的结果
 */
public class QueryReceiveNotePayableImpl extends ICBC_OPA_QueryPayable {

    @Override
    protected String getQryTransCode() {
        return "COLBIAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票同步", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
