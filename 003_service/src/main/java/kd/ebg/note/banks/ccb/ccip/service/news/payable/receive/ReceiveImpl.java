/*
 * Reuses the parent payable submit flow unchanged, supplying only this transaction's code,
 * description and result query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;

/**
 * P1CPEN010 提示收票(新一代): 结果由 P1CPEQ510 按批次号同步
 */
public class ReceiveImpl extends AcceptNotePayableImpl {

    public ReceiveImpl() {
        // Passing false keeps the parent's multi-note mode of up to 200 notes per request.
        super("P1CPEN010", ResManager.loadKDString("提示收票", "ReceiveImpl_0", "ebg-note-banks-ccb-ccip"), QueryReceiveImpl.class, false);
    }
}
