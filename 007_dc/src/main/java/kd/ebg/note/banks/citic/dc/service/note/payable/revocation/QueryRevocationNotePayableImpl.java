/*
 * Runs the DLECDSYN status sync inherited from QueryRegisterNotePayableImpl for note revocation,
 * changing only the description.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 撤票结果查询, 同 QueryRegisterNotePayableImpl 的业务结果同步交易
 */
public class QueryRevocationNotePayableImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票结果查询", "QueryRevocationNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
