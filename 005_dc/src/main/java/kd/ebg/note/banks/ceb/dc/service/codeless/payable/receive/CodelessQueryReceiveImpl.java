/*
 * Inherits all of QueryPayableImpl's behaviour and changes only the description used for
 * presentment-for-receipt results.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.QueryPayableImpl;

/**
 * 提示收票结果同步--无码化：收款人签收后成功
 */
public class CodelessQueryReceiveImpl extends QueryPayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票结果查询", "CodelessQueryReceiveImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
