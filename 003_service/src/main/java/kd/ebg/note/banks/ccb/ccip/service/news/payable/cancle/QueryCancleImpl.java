/*
 * Reuses the parent registration result query, changing only the transaction code, description and
 * completion status.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.QueryRegisterNotePayableImpl;

/**
 * P1CPEQ530 撤回结果查询(新一代): 按撤回的批次号查每张票据, 撤回已完成(12)即成功
 */
public class QueryCancleImpl extends QueryRegisterNotePayableImpl {

    public QueryCancleImpl() {
        // The third argument, "12", is the status the parent receives as the one that counts as
        // done.
        super("P1CPEQ530", ResManager.loadKDString("撤回同步", "QueryCancleImpl_0", "ebg-note-banks-ccb-ccip"), "12");
    }
}
