/*
 * Reuses the endorsement result query unchanged and overrides only the localized business
 * description. Payment results are therefore queried exactly as endorsement results are.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessQueryEndorseNoteReceivableImpl;

/**
 * 420105 单笔电票查询：提示付款申请后，查询其处理结果，与背书一样等对方签收
 */
public class CodelessQueryPaymentNoteReceivableImpl extends CodelessQueryEndorseNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        // The bundle key and module name select the label text; changing either changes what is
        // displayed.
        return ResManager.loadKDString("提示付款操作记录查询(420105)", "CodelessQueryPaymentNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }
}
