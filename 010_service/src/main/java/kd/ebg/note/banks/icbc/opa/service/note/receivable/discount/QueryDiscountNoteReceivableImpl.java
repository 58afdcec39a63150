/*
 * Fixes the original transaction code for the shared receivable result query; the base doBiz
 * passes it to ICBC_OPA_Packer.doQueryReceive, and getBizDesc gives the label localized under key
 * QueryDiscountNoteReceivableImpl_0.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_QueryReceivable;

/**
 * 贴现同步：查询DSCTBILAPP指令的结果
 */
public class QueryDiscountNoteReceivableImpl extends ICBC_OPA_QueryReceivable {

    @Override
    protected String getQryTransCode() {
        return "DSCTBILAPP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现同步", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
}
