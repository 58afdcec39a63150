/*
 * Reuses the endorsement submit flow with its own transaction code and result query class,
 * changing only the fields written into each note group.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEN018 贴现(新一代): 持票人向贴入行(贴入人账号)申请贴现, 带贴现利率与贴现种类; 结果由 P1CPEQ518 同步
 */
public class DiscountImpl extends EndorseImpl {

    public DiscountImpl() {
        // Passing false keeps multi-note mode: up to 200 notes per request, results read by batch
        // number.
        super("P1CPEN018", ResManager.loadKDString("贴现", "DiscountImpl_0", "ebg-note-banks-ccb-ccip"), QueryDiscountImpl.class, false);
    }

    @Override
    protected void packDraft(Element group, NoteReceivableInfo info) {
        // Counterparty fields come first, then the discount rate and discount type; unlike
        // endorsement, no transfer flag is sent.
        packCounterparty(group, info);
        JDomExtUtils.addChildCDData(group, "Dscnt_IntRt", info.getDisCountRate());
        JDomExtUtils.addChildCDData(group, "Dscnt_TpCd", info.getDiscountType());
    }
}
