/*
 * Binds the shared CodelessQueryImpl lookup to biz code B070_Payable. GdbCodelessNotePayableImpl
 * names it as the default result query for every payable operation that does not override
 * defaultQueryClass.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.register.CodelessQueryImpl;

/**
 * 出票类业务（提示承兑、提示收票、撤票）结果查询：按原交易流水查询
 */
public class CodelessQueryRegisterImpl extends CodelessQueryImpl {

    @Override
    public String getBizCode() {
        return "B070_Payable";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票类业务结果查询", "CodelessQueryRegisterImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
