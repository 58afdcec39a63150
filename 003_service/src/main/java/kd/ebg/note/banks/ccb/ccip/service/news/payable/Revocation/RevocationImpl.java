/*
 * Reuses the parent payable submit flow unchanged, supplying only this transaction's code,
 * description and result query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;

/**
 * P1CPEN008 撤票(新一代): 一笔一张票据, 应答的平台流水号 TxnSrlNo 存入 obssid, P1CPEQ508 按它找到撤票结果
 */
public class RevocationImpl extends AcceptNotePayableImpl {

    public RevocationImpl() {
        // Passing true puts the parent in single mode, which sets its batch size to one note per
        // request.
        super("P1CPEN008", ResManager.loadKDString("撤票", "RevocationImpl_0", "ebg-note-banks-ccb-ccip"), QueryRevocationImpl.class, true);
    }
}
