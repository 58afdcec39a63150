/*
 * Reuses the sign-in submit flow, so the body still gets the answer type from packCommon, but with
 * its own transaction code and result query class.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.SigninImpl;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEN030 撤回(新一代): 撤回对方尚未签收的背书(10)、质押(18)、质押解除(19)、提示付款(20); 报文体如签收带
 * 业务的应答类型 Bl_Ansr_TpCd, 明细只有票据; 结果由 P1CPEQ530 同步
 */
public class CancleReceivableImpl extends SigninImpl {

    public CancleReceivableImpl() {
        super("P1CPEN030", ResManager.loadKDString("撤回", "CancleReceivableImpl_0", "ebg-note-banks-ccb-ccip"), QueryReceiveCancleImpl.class);
    }

    /**
     * This empty override replaces sign-in's per-note answer code and reply remark, so each note
     * group holds only the fields that addDraft writes.
     */
    @Override
    protected void packDraft(Element group, NoteReceivableInfo info) {
    }
}
