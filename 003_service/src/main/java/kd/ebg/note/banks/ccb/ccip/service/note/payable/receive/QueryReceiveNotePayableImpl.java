/*
 * Prompt-to-receive result sync: runs the parent's P1CPEQ600 batch result query, changing only the
 * description and the success status to 14 (payee signed).
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 提示收票同步(电票一代, P1CPEQ600): 收款人已签收(14)即成功
 */
public class QueryReceiveNotePayableImpl extends QueryRegisterNotePayableImpl {

    public QueryReceiveNotePayableImpl() {
        super("P1CPEQ600", ResManager.loadKDString("提示收票同步", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-ccb-ccip"), "14");
    }
}
