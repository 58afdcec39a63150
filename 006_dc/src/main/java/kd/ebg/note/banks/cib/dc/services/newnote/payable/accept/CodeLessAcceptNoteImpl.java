/*
 * Configures the codeless request that prompts acceptance of a note on this bank's new-generation
 * electronic note channel. It declares no pack or parse, so building the request and reading the
 * reply come from the inherited base class. This subclass fixes one note per request, the query
 * class that follows up results, the transaction code and a localized description.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

/**
 * 兴业银行电票提示承兑接口实现类
 */
public class CodeLessAcceptNoteImpl extends CodeLessAbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        // One note per request.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    /**
     * 接口编码
     */
    @Override
    public String getBizCode() {
        return "NEWEBACPTTRNRQ";
    }

    /**
     * 银行API描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新一代电票提示承兑", "CodeLessAcceptNoteImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }
}
