/*
 * Sends a codeless sign-in reply under b2e016031 in batches of 20 and names QueryReceivableImpl
 * for result synchronisation. Packing and parsing come from CodeLessAbstractNoteReceivableImpl.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;

/**
 * 签收--无码化：operationCode 为待签收的业务，otherInfo 为 SU00 签收、SU01 拒绝；
 * 背书、贴现、提示付款、撤回同此，只是交易码不同，都由 QueryReceivableImpl 同步
 */
public class CodelessSigninImpl extends CodeLessAbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 20;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016031";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收申请", "CodelessSigninImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Reading the code through this.getBizCode() lets the endorsement, discount, payment and
        // cancel subclasses configure their own transaction code without overriding this method.
        CEBHelper.configFactory(factory, this.getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }
}
