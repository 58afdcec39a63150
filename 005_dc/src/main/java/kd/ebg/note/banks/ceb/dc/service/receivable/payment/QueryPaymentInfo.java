/*
 * Result query for prompt payment; only the description differs from QuerySignInfo.
 */
package kd.ebg.note.banks.ceb.dc.service.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;

/**
 * 提示付款结果同步：承兑人签收（付款）后成功，拒绝付款或已撤回失败
 */
public class QueryPaymentInfo extends QuerySignInfo {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款结果查询", "QueryPaymentInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
