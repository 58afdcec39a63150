/*
 * Submits one revocation for the first payable info. pack builds a scene object holding only the
 * drawer bank's CNAPS code. MsgPacker.busBody combines it with the info under business code BC19,
 * and MsgPacker.pack wraps the body for transaction combusapply. parse runs ParserPayable.parsePay
 * on the request's list in place. The later result is fetched by QueryRevocationNotePayableImpl,
 * which reuses the register-result query.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.revocation;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 撤票(未用退回, 业务代码 BC19): 出票人撤回已登记或已承兑、尚未交付收款人的票据
 */
public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RevocationNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        // One note per request; pack reads index 0 only.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "combusapply";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票", "RevocationNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every info; NotePayablePretreatImpl names this class for revocation.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Same order as the query class, with PostUtil applied after the base settings.
        PostUtil.configFactory(factory);
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        JSONObject scene = new JSONObject();
        // appBrd is the only scene field here; busBody builds the rest of the body from the info.
        scene.put("appBrd", info.getDrawerBankCnaps());
        return MsgPacker.pack(getBizCode(), MsgPacker.busBody(info, "BC19", scene), logger);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // parsePay handles the submit response here, while the query class uses parsePayResult.
        ParserPayable.parsePay(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }
}
