/*
 * Parses a bank reply into one Detail for the queried note. The note number is copied from the
 * request body, and the side entries are read from the raw reply by ParseNoteUtil.parseSide and
 * passed through the inherited sortSide. The result is wrapped in a one-element list.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 背书信息查询（无码化）：持票查询（CodelessHoldImpl）对每张持有的票调用，银行按先后返回票据背面的每一手，
 * 解析为一张票（请求的票号）及其背面信息
 */
public class NoteInfosImpl extends CodeLessAbstractNoteDetailImpl {

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "6WH273S";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("背书信息查询", "NoteInfosImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    /**
     * 只由持票查询调用，不作为票据查询的实现
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public List<Detail> parserAuto(BankNoteDetailRequest request, String structId, String responStr) throws Exception {
        Detail detail = new Detail();
        // The number comes from the request rather than the reply, so the Detail carries exactly
        // the number that was queried even if the reply omits it.
        detail.setNoteNo(request.getBody().getNoteNo());
        detail.setNoteSidesInfo(sortSide(ParseNoteUtil.parseSide(detail, responStr)));
        // Collections.singletonList is immutable, so callers cannot add to or remove from the
        // returned list.
        return Collections.singletonList(detail);
    }
}
