/*
 * Endorsement request in the new-generation receivable flow. The codeless base class builds and
 * parses messages from the code returned by getBizCode. The withdrawal and discount classes
 * therefore extend this one and override only that code and the description.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;

/**
 * 新一代票据 应收：背书转让(DLFETBSZ), 报文由无码引擎按交易代码组装和解析, 一笔一报文, 结果由 QueryReceive 同步.
 * 新一代票据应收的其它业务与之相同, 只是交易代码不同.
 */
public class CodelessEndorseNoteReceivableImpl extends CodeLessAbstractNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceive.class;
    }

    @Override
    public int getBatchSize() {
        // Sends a single note per request, and the withdrawal and discount subclasses inherit this
        // unchanged.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLFETBSZ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票背书转让", "CodelessEndorseNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
