/*
 * Declares the codeless pledge result query with bank code 6WH205Q and a localized description.
 * The querying itself is inherited from CodelessAbstractQueryNoteReceivableImpl, while
 * getBatchSize returns 0 and getDeveloper returns null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;

/**
 * 质押结果查询（无码化）：按银行明细号（bankDetailSeqId）查每张票质押的结果
 */
public class CodelessQueryPledgeImpl extends CodelessAbstractQueryNoteReceivableImpl {

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH205Q";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("质押结果查询", "CodelessQueryPledgeImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }
}
