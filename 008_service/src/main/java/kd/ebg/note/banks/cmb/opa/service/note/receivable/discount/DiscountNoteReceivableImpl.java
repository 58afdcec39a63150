/*
 * Submits a discount application for a single receivable note and reuses the sign-in packing and
 * reply parsing. pack adds the discount rate, discount type and settlement account to the
 * counterparty scene from receiver. busBody then adds the common fields under business code BC08,
 * and defaultQueryClass sends result synchronization to the discount query.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.discount;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 贴现(业务代码 BC08): 本账号把持有的票据贴现给贴入行(对方账号), 贴现利率、贴现种类取自请求, 款项入本账号
 */
public class DiscountNoteReceivableImpl extends SigninNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现", "DiscountNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // The counterparty fields come from the note's payee account, name, bank code and bank
        // name.
        JSONObject scene = receiver(info);
        scene.put("dscRat", info.getDisCountRate());
        scene.put("dscTyp", info.getDiscountType());
        // The settlement account is the drawer account, the same account busBody uses as the
        // applicant.
        scene.put("stlEac", info.getDrawerAccNo());
        return pack(info, "BC08", scene);
    }
}
