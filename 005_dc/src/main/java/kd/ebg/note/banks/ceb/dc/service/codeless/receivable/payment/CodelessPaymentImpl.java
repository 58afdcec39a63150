/*
 * Reuses CodelessSigninImpl's batching, connection setup and QueryReceivableImpl synchronisation,
 * sending b2e016055 instead. The inherited configFactory picks up this code through getBizCode.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.receivable.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin.CodelessSigninImpl;

/**
 * 提示付款--无码化：向承兑人提示付款
 */
public class CodelessPaymentImpl extends CodelessSigninImpl {

    @Override
    public String getBizCode() {
        return "b2e016055";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请", "CodelessPaymentImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
