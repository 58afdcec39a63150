/*
 * Reuses the parent payable submit flow unchanged, supplying only this transaction's code,
 * description and result query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;

/**
 * P1CPEN006 提示承兑(新一代): 出票登记已带提示承兑, 撤回后可再次提示; 结果由 P1CPEQ506 按批次号同步
 */
public class AcceptImpl extends AcceptNotePayableImpl {

    public AcceptImpl() {
        // Passing false keeps the parent's batch size of up to 200 notes per request.
        super("P1CPEN006", ResManager.loadKDString("提示承兑", "AcceptImpl_0", "ebg-note-banks-ccb-ccip"), QueryAcceptImpl.class, false);
    }
}
