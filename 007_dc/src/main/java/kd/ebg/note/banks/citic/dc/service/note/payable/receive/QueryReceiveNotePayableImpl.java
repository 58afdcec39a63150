/*
 * Runs the DLECDSYN status sync inherited from QueryRegisterNotePayableImpl for prompt receipt,
 * changing only the description.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 提示收票结果查询, 同 QueryRegisterNotePayableImpl 的业务结果同步交易
 */
public class QueryReceiveNotePayableImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票结果查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
