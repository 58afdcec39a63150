/*
 * Reuses CodelessSigninImpl's batching, connection setup and QueryReceivableImpl synchronisation.
 * It sends b2e016014, the same code as the payable cancel.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin.CodelessSigninImpl;

/**
 * 撤回--无码化：收回对方尚未签收的背书（operationCode 10）、贴现（11）或提示付款（20）
 */
public class CodelessCancleReceivableImpl extends CodelessSigninImpl {

    @Override
    public String getBizCode() {
        return "b2e016014";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回申请", "CodelessCancleReceivableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
