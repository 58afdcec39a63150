/*
 * Inherits every query class from CodeLessNoteDetailPretreat and accepts exactly the requests that
 * class rejects: body isNewECDS not "0", null included.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.detail;

import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 广发银行票据查询路由（电票一代）：一代票据经同一组低代码接口查询
 */
public class OldCodeLessNoteDetailPretreat extends CodeLessNoteDetailPretreat {

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
