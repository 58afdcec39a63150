/*
 * Fixes the original transaction code for the shared receivable result query; the base doBiz
 * passes it to ICBC_OPA_Packer.doQueryReceive, and getBizDesc gives the label localized under key
 * QuerySigninNoteReceivableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryReceivable;

/**
 * 签收同步：查询SIGCMTBILL指令的结果
 */
public class QuerySigninNoteReceivableImpl extends ICBC_OPA_QueryReceivable {

    @Override
    protected String getQryTransCode() {
        return "SIGCMTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收同步", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
