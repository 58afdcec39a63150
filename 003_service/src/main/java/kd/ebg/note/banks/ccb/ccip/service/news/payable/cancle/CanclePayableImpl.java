/*
 * Reuses the parent payable submit flow with its own code, description and result query class, and
 * adds one body-level field through the packCommon hook.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * P1CPEN030 撤回(新一代): 撤回对方尚未签收的提示承兑(02)或提示收票(03); 结果由 P1CPEQ530 同步
 */
public class CanclePayableImpl extends AcceptNotePayableImpl {

    public CanclePayableImpl() {
        // Passing false keeps the parent's multi-note mode of up to 200 notes per request.
        super("P1CPEN030", ResManager.loadKDString("撤回", "CanclePayableImpl_0", "ebg-note-banks-ccb-ccip"), QueryCancleImpl.class, false);
    }

    @Override
    protected void packCommon(Element common, NotePayableInfo first) {
        // The answer type is derived from the first note's operation code only, because the parent
        // calls this hook once with infos[0]; notes in one request are expected to share that
        // operation.
        JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", PackerUtil.answerType(first.getOperationCode()));
    }
}
