/*
 * Sends a codeless acceptance request under b2e016011 in batches of 20 and names
 * CodelessQueryAcceptImpl for result synchronisation. Packing and parsing come from
 * CodeLessAbstractNotePayableImpl. The receive, revocation and payable-cancel subclasses override
 * getBizCode and the query class.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

/**
 * 提示承兑--无码化；提示收票、撤票、撤回同此，只是交易码与同步的查询类不同
 */
public class CodelessAcceptImpl extends CodeLessAbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 20;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryAcceptImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016011";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑申请", "CodelessAcceptImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // getBizCode is called virtually, so a subclass's own transaction code is the one
        // configured, not b2e016011.
        CEBHelper.configFactory(factory, this.getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }
}
