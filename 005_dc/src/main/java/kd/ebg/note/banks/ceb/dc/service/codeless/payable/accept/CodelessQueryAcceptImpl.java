/*
 * Inherits all of QueryPayableImpl's batching, transaction code and parsing, and changes only the
 * description shown for acceptance results.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.QueryPayableImpl;

/**
 * 提示承兑结果同步--无码化：承兑人签收后成功
 */
public class CodelessQueryAcceptImpl extends QueryPayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑结果查询", "CodelessQueryAcceptImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
