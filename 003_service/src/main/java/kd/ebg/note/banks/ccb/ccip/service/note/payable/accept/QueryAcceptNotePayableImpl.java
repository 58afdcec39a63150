/*
 * Prompt-acceptance result sync: runs the parent's P1CPEQ600 batch result query, changing only the
 * description and the success status to 14 (acceptor signed).
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 提示承兑同步(电票一代, P1CPEQ600): 承兑人已签收(14)即成功
 */
public class QueryAcceptNotePayableImpl extends QueryRegisterNotePayableImpl {

    public QueryAcceptNotePayableImpl() {
        super("P1CPEQ600", ResManager.loadKDString("提示承兑同步", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-ccb-ccip"), "14");
    }
}
