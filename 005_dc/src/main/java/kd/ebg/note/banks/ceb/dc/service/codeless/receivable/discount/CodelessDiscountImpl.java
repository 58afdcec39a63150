/*
 * Reuses CodelessSigninImpl's batching, connection setup and QueryReceivableImpl synchronisation,
 * sending b2e016040 instead. The inherited configFactory picks up this code through getBizCode.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin.CodelessSigninImpl;

/**
 * 贴现--无码化：贴入行为对方账户，带贴现利率与贴现方式
 */
public class CodelessDiscountImpl extends CodelessSigninImpl {

    @Override
    public String getBizCode() {
        return "b2e016040";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现申请", "CodelessDiscountImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
