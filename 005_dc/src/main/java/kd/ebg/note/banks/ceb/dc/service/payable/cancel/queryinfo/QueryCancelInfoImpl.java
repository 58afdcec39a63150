/*
 * Result query for payable withdrawals that differs from QueryRegisterNotePayableImpl only in its
 * description, so the request still sends each note's sequence ID and BillNo.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.cancel.queryinfo;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.register.QueryRegisterNotePayableImpl;

/**
 * 撤回结果同步
 */
public class QueryCancelInfoImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回结果查询", "QueryCancelInfoImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
