/*
 * Bank service contract for note detail queries: match selects an implementation, doBiz runs the
 * query, and detail simply calls doBiz. getInfo throws UnsupportedOperationException unless
 * overridden, so it may only be called on implementations that provide it.
 */
package kd.ebg.note.business.noteDetail.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public interface INoteDetail extends IBankService {

    EBBankDetailResponse doBiz(BankNoteDetailRequest request);

    boolean match(NoteDetailRequest request);

    default EBBankDetailResponse detail(BankNoteDetailRequest request) {
        return doBiz(request);
    }

    /**
     * 背面（背书）信息查询，由提供该查询的实现类覆盖
     */
    default List<NoteSidesInfo> getInfo(String billNo, String accNo, String subRange) {
        throw new UnsupportedOperationException(getClass().getName() + " does not query note sides");
    }
}
