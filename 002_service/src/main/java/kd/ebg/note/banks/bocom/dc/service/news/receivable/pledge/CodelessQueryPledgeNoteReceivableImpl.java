/*
 * Reuses the endorsement result query unchanged and overrides only the localized business
 * description. Pledge results are therefore queried exactly as endorsement results are.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessQueryEndorseNoteReceivableImpl;

/**
 * 420105 单笔电票查询：质押申请后，查询其处理结果，与背书一样等对方签收
 */
public class CodelessQueryPledgeNoteReceivableImpl extends CodelessQueryEndorseNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        // The bundle key and module name select the label text; changing either changes what is
        // displayed.
        return ResManager.loadKDString("质押操作记录查询(420105)", "CodelessQueryPledgeNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }
}
