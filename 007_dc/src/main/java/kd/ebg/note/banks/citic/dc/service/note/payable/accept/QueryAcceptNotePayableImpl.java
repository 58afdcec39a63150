/*
 * Runs the DLECDSYN status sync inherited from QueryRegisterNotePayableImpl for prompt acceptance,
 * changing only the description.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * 提示承兑结果查询, 同 QueryRegisterNotePayableImpl 的业务结果同步交易
 */
public class QueryAcceptNotePayableImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑结果查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
