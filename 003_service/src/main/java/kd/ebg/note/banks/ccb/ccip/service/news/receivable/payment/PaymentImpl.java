/*
 * Reuses the endorsement submit flow in single mode, so each request holds one note, with its own
 * transaction code and result query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEN028 提示付款(新一代): 一笔一张票据, 向承兑人提示付款; 应答的平台流水号 TxnSrlNo 存入 obssid,
 * P1CPEQ528 按它找到结果
 */
public class PaymentImpl extends EndorseImpl {

    public PaymentImpl() {
        super("P1CPEN028", ResManager.loadKDString("提示付款", "PaymentImpl_0", "ebg-note-banks-ccb-ccip"), QueryPaymentImpl.class, true);
    }

    /**
     * This empty override means each note group carries only the fields addDraft writes: no
     * counterparty, remark or transfer flag.
     */
    @Override
    protected void packDraft(Element group, NoteReceivableInfo info) {
    }
}
