/*
 * Reuses CodelessSigninImpl's batching, connection setup and QueryReceivableImpl synchronisation,
 * sending b2e016035 instead. The inherited configFactory picks up this code through getBizCode.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin.CodelessSigninImpl;

/**
 * 背书--无码化：被背书人为对方账户
 */
public class CodelessEndorseImpl extends CodelessSigninImpl {

    @Override
    public String getBizCode() {
        return "b2e016035";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书申请", "CodelessEndorseImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
