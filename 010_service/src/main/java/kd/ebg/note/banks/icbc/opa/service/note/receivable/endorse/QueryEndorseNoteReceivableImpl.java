/*
 * Binds the shared receivable result query to one original transaction code; the base doBiz passes
 * it to ICBC_OPA_Packer.doQueryReceive, and getBizDesc gives the label localized under key
 * QueryEndorseNoteReceivableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryReceivable;

/**
 * 背书同步：查询ENDTBILAPP指令的结果
 */
public class QueryEndorseNoteReceivableImpl extends ICBC_OPA_QueryReceivable {

    @Override
    protected String getQryTransCode() {
        return "ENDTBILAPP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书同步", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
