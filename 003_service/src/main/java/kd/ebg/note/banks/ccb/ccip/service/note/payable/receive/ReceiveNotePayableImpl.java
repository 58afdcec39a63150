/*
 * Prompt-to-receive submission: reuses the parent's acceptance submission flow under transaction
 * code P1CPEN103, naming QueryReceiveNotePayableImpl as its result query and passing false as the
 * last flag.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;

/**
 * P1CPEN103 提示收票(电票一代): 出票人对已承兑的票据提示收款人收票
 */
public class ReceiveNotePayableImpl extends AcceptNotePayableImpl {

    public ReceiveNotePayableImpl() {
        super("P1CPEN103", ResManager.loadKDString("提示收票", "ReceiveNotePayableImpl_0", "ebg-note-banks-ccb-ccip"),
                QueryReceiveNotePayableImpl.class, false);
    }
}
