/*
 * Declares the codeless presentment-for-payment result query with bank code 6WH209Q and a
 * localized description. The querying is inherited from CodelessAbstractQueryNoteReceivableImpl,
 * while getBatchSize returns 0 and getDeveloper returns null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;

/**
 * 提示付款结果查询（无码化）：按银行明细号（bankDetailSeqId）查每张票提示付款的结果
 */
public class CodelessQueryPaymentImpl extends CodelessAbstractQueryNoteReceivableImpl {

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH209Q";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("提示付款结果查询", "CodelessQueryPaymentImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }
}
