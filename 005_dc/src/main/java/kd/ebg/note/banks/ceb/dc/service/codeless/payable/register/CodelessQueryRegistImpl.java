/*
 * Inherits all of QueryPayableImpl's batching, transaction code and parsing, and changes only the
 * description used for issuance results.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.QueryPayableImpl;

/**
 * 出票结果同步--无码化：带回票号，票据已登记（或联动的承兑、收票已签收）时成功
 */
public class CodelessQueryRegistImpl extends QueryPayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票结果查询", "CodelessQueryRegistImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
