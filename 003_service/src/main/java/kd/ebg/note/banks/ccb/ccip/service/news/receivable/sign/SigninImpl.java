/*
 * Extends the endorsement submit flow with a body-level answer type and per-note reply fields,
 * which replace the counterparty data. The protected constructor always passes false for single,
 * so sign-in and its subclasses batch up to 200 notes and read results by batch number. The
 * withdraw class reuses this constructor and keeps packCommon but empties packDraft.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEN022 签收(新一代): 对待本账号签收的提示承兑(02)、提示收票(03)、背书(10)、提示付款(20)等作出应答
 * (SU00 同意, SU01 拒绝); 报文体带应答类型 Bl_Ansr_TpCd; 结果由 P1CPEQ522 按批次号同步
 */
public class SigninImpl extends EndorseImpl {

    public SigninImpl() {
        this("P1CPEN022", ResManager.loadKDString("签收", "SigninImpl_0", "ebg-note-banks-ccb-ccip"), QuerySignImpl.class);
    }

    protected SigninImpl(String bizCode, String bizDesc, Class<? extends IQueryNoteReceivable> queryClass) {
        super(bizCode, bizDesc, queryClass, false);
    }

    @Override
    protected void packCommon(Element common, NoteReceivableInfo first) {
        // The answer type comes from the first note's operation code only, so one request should
        // hold notes of a single business type.
        JDomExtUtils.addChildCDData(common, "Bl_Ansr_TpCd", PackerUtil.answerType(first.getOperationCode()));
    }

    @Override
    protected void packDraft(Element group, NoteReceivableInfo info) {
        String answer = info.getOtherInfo();
        // The per-note answer code is taken from otherInfo; an empty or null value is sent as
        // SU00, so a note with no answer is sent as agreement.
        JDomExtUtils.addChildCDData(group, "Bl_Ansr_IDCd", StringUtils.isEmpty(answer) ? "SU00" : answer);
        JDomExtUtils.addChildCDData(group, "Reply_Psn_Rmrk", info.getExplanation());
    }
}
