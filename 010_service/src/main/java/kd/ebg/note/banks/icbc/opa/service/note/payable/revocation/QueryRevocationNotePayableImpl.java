/*
 * Fixes the original transaction code for the shared payable result query; the base doBiz passes
 * it to ICBC_OPA_Packer.doQueryPayable, and getBizDesc gives the label localized under key
 * QueryRevocationNotePayableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryPayable;

/**
 * 撤票同步：查询ADSTBILL指令的结果
 */
public class QueryRevocationNotePayableImpl extends ICBC_OPA_QueryPayable {

    @Override
    protected String getQryTransCode() {
        return "ADSTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票同步", "QueryRevocationNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
