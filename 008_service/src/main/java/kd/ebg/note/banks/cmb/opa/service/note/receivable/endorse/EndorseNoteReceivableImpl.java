/*
 * Submits an endorsement for a single receivable note through the sign-in request path. pack adds
 * the transferability flag and the explanation to the counterparty scene, and busBody completes it
 * under business code BC07. The endorsement query class synchronizes its outcome.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 背书转让(业务代码 BC07): 本账号把持有的票据背书给被背书人(对方账号), 可转让标记取自请求
 */
public class EndorseNoteReceivableImpl extends SigninNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书", "EndorseNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        JSONObject scene = receiver(info);
        scene.put("bilTrf", info.getTransferFlag());
        // The note's explanation text goes out as useInf; a sign-in refusal sends this same text
        // as rjcRsn.
        scene.put("useInf", info.getExplanation());
        return pack(info, "BC07", scene);
    }
}
