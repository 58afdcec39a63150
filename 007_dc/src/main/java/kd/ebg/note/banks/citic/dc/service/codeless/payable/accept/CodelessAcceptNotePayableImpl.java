/*
 * Prompt-acceptance request in the new-generation note flow. The codeless base class builds and
 * parses the message from the transaction code returned by getBizCode. The sibling payable classes
 * therefore extend this one and override only that code and the description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.accept;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.QueryPayable;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;

/**
 * 新一代票据 应付：提示承兑(DLFETTCD), 报文由无码引擎按交易代码组装和解析, 一笔一报文, 结果由 QueryPayable 同步.
 * 新一代票据应付的其它业务与之相同, 只是交易代码不同.
 */
public class CodelessAcceptNotePayableImpl extends CodeLessAbstractNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayable.class;
    }

    @Override
    public int getBatchSize() {
        // Sends one note per request; every payable codeless subclass inherits this, since none of
        // them overrides it.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLFETTCD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票提示承兑", "CodelessAcceptNotePayableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
