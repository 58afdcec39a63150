/*
 * Builds a cancel request for the first receivable info in two steps. First an AvaiableCancleQuery
 * lookup by drawer account, mapped business code, bill number and start and end numbers must
 * return a map, or pack throws. The business serial, inner number and business code it returns
 * then fill the cancel record. The transaction code, description and sync class are its own, and
 * the rest is inherited from the sign-in class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableCancleQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 撤销(通用撤销, 同应付撤销): 撤回本账号发出、对方尚未签收的业务(操作码所指的背书、贴现、质押、提示付款...),
 * 先查询可撤销的业务, 再按其业务编号撤销
 */
public class CancleNoteReceivableImpl extends SigninNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "combuscancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // One mapped code serves both the availability lookup and the business body.
        String busCod = MsgPacker.busCod(info.getOperationCode());
        Map<String, String> flag = new AvaiableCancleQuery().getmsg(info.getDrawerAccNo(), busCod, info.getBillNo(), info.getStartNo(), info.getEndNo());
        // A null map stops pack before any message is built.
        if (flag == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤销。", "CancleNoteReceivableImpl_1", "ebg-note-banks-cmb-opa"));
        }
        JSONObject body = MsgPacker.busBody(info, busCod, new JSONObject());
        // Requires busBody to have put at least one batchDetail entry with a sceneDataMap; the
        // cancel keys are written into that map.
        JSONObject sceneDataMap = body.getJSONArray("batchDetail").getJSONObject(0).getJSONObject("sceneDataMap");
        JSONObject cancel = new JSONObject();
        cancel.put("orgBus", flag.get("busSeq"));
        cancel.put("innNbr", flag.get("innNbr"));
        cancel.put("bilNbr", info.getBillNo());
        // This busCod is the one the lookup returned for the original business, not the mapped
        // code above.
        cancel.put("busCod", flag.get("busCod"));
        // Moves whatever busBody placed under BusinessApplyX1 to BusinessCancelApplyX1, so the
        // apply key is gone; if it was absent, null is stored.
        sceneDataMap.put("BusinessCancelApplyX1", sceneDataMap.remove("BusinessApplyX1"));
        // X2 holds the single cancel record, wrapped as an array by MsgPacker.array.
        sceneDataMap.put("BusinessCancelApplyX2", MsgPacker.array(cancel));
        return MsgPacker.pack(getBizCode(), body, logger);
    }
}
