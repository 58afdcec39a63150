/*
 * Queries notes awaiting issue registration under an acceptance agreement. It reuses the paging
 * and response handling of NoteDetailImpl, changing only the request body and the row mapping.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

import org.jdom2.Element;

/**
 * P1CPEQ501 银承出票登记前查询(新一代): 账户的承兑协议(noteNo 为协议号, 为空时全部)项下尚未出票登记的票据,
 * 应答如票据查询; 银承出票登记(P1CPEN020)按这里的协议票号(noteNo)登记, 承兑协议号在 remark
 */
public class PreRegisterImpl extends NoteDetailImpl {

    @Override
    public String getBizCode() {
        return "P1CPEQ501";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票登记前查询", "PreRegisterImpl_0", "ebg-note-banks-ccb-ccip");
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // Signs in before building each request, so every call costs one extra P1OPME001 exchange.
        // A failed sign-in throws before anything is packed.
        LoginUtils.login();
        Element common = PackerUtil.packRequest(getBizCode(), pageTag);
        // The body carries the draft type, the agreement number taken from noteNo, and the account
        // in its own group element.
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", request.getBody().getDraftType());
        JDomExtUtils.addChildCDData(common, "Bl_Acpt_Agrm_ID_Inf", request.getBody().getNoteNo());
        Element account = JDomExtUtils.addChild(common, "BkAcctQuery_GRP");
        JDomExtUtils.addChildCDData(account, "Rltv_AccNo", request.getAcnt().getAccNo());
        return PackerUtil.toMessage(common);
    }

    @Override
    protected Detail toDetail(BankNoteDetailRequest request, Element row) {
        // Starts from the common row mapping, then overwrites noteNo with the agreement bill
        // number and puts the agreement id in remark.
        Detail detail = CommonParser.toDetail(row);
        detail.setNoteNo(row.getChildTextTrim("Bl_Acpt_Agrm_Bl_No"));
        detail.setRemark(row.getChildTextTrim("Bl_Acpt_Agrm_ID_Inf"));
        return detail;
    }
}
