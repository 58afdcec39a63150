/*
 * Declares the codeless discount result query with bank code 6WH207Q and a localized description.
 * The querying itself is inherited from CodelessAbstractQueryNoteReceivableImpl, while
 * getBatchSize returns 0 and getDeveloper returns null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;

/**
 * 贴现结果查询（无码化）：按银行明细号（bankDetailSeqId）查每张票贴现的结果
 */
public class CodelessQueryDiscountImpl extends CodelessAbstractQueryNoteReceivableImpl {

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH207Q";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("贴现结果查询", "CodelessQueryDiscountImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }
}
