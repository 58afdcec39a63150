/*
 * Submits a presentation for payment for a single receivable note through the sign-in request
 * path, under business code BC13, with the drawer account as the settlement account. Result
 * synchronization goes to the payment query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.payment;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 提示付款(业务代码 BC13): 持票人向承兑人提示付款, 款项入本账号
 */
public class PaymentNoteReceivableImpl extends SigninNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款", "PaymentNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // Starts from a new empty scene instead of receiver, so no counterparty fields are sent;
        // busBody adds the common keys.
        JSONObject scene = new JSONObject();
        scene.put("stlEac", info.getDrawerAccNo());
        return pack(info, "BC13", scene);
    }
}
