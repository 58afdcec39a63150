/*
 * Queries the outcome of an endorsement with the same request as the sign-in query it extends,
 * changing only how the response is read.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessQuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NoteParser;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 420105 单笔电票查询：背书申请后，查询其处理结果（对方签收、拒收或撤回）
 */
public class CodelessQueryEndorseNoteReceivableImpl extends CodelessQuerySigninNoteReceivableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书操作记录查询(420105)", "CodelessQueryEndorseNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // parseQueryPay is called for its effect on the request's note objects. The request's own
        // list is returned, so results reach the caller only through what it writes into them.
        BOCOM_DC_NoteParser.parseQueryPay(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }
}
