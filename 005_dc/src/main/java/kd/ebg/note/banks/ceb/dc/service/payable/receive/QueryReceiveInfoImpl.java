/*
 * Result query for prompt receipt that inherits all of QueryRegisterNotePayableImpl and changes
 * only the description shown for the query.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.register.QueryRegisterNotePayableImpl;

/**
 * 提示收票结果同步：收款人签收后成功，拒绝签收或已撤回失败
 */
public class QueryReceiveInfoImpl extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票结果查询", "QueryReceiveInfoImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
