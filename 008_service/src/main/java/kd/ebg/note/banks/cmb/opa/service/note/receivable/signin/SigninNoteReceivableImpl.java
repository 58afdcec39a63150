/*
 * Sends the sign-in reply for a note waiting on this account and is the base for the endorsement,
 * discount, pledge and payment applications. Each subclass's pack builds only its scene object,
 * and the protected pack(info, busCod, scene) wraps that scene with MsgPacker.busBody and signs it
 * under getBizCode. The framework sends the result through the connection set in configFactory,
 * and parse reads the submission reply with ParserReceivable.parsePay. defaultQueryClass names the
 * query that later checks the final outcome.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.signin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 签收(业务代码 SD92): 对发给本账号的待签收业务(操作码所指的提示承兑、提示收票、背书...)应答, otherInfo 为 SU00 同意、SU01 拒绝.
 * 应收各业务(背书、贴现、质押、提示付款、撤销)与它同样每批一张票、同样发送和解析提交结果, 只是报文的场景数据不同.
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * An instance field built from getClass(), so subclasses log under their own class name; it is
     * passed to MsgPacker, which logs the outgoing request.
     */
    protected final EBGLogger logger = EBGLogger.getInstance().getLogger(getClass());

    @Override
    public int getBatchSize() {
        // Each application carries exactly one note: pack reads only index 0, and busBody sets the
        // batch count to 1.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Subclasses override this so the follow-up query reports their own description; the query
        // itself is the same.
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Used as the function code of every application packed through the protected pack; the
        // subclasses here do not override it.
        return "combusapply";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收", "SigninNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        PostUtil.configFactory(factory);
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        JSONObject scene = new JSONObject();
        // Translates the operation code of the pending business into the bank's business code, for
        // example operation code 10 becomes BC07. An unmapped code throws a service exception
        // before anything is sent.
        scene.put("orgCod", MsgPacker.busCod(info.getOperationCode()));
        // An empty otherInfo defaults to SU00 (agreement); any other value is sent as given.
        String sgnFlg = StringUtils.isEmpty(info.getOtherInfo()) ? "SU00" : info.getOtherInfo();
        scene.put("sgnFlg", sgnFlg);
        // A reason is attached for every flag except SU00; for example, SU01 sends the explanation
        // as rjcRsn.
        if (!"SU00".equals(sgnFlg)) {
            scene.put("rjcRsn", info.getExplanation());
        }
        return pack(info, "SD92", scene);
    }

    /**
     * 业务申请报文: 本账号对该票据申请业务代码 busCod 的业务
     */
    protected String pack(NoteReceivableInfo info, String busCod, JSONObject scene) {
        // getBizCode is resolved on the actual object, so the function code follows any override.
        // busBody adds the header, the batch fields and the common scene keys to the given scene.
        return MsgPacker.pack(getBizCode(), MsgPacker.busBody(info, busCod, scene), logger);
    }

    /**
     * 业务的对方(被背书人、贴入行、质权人)
     */
    protected static JSONObject receiver(NoteReceivableInfo info) {
        // Returns a fresh object on each call, so callers can add their own keys without touching
        // another request.
        JSONObject scene = new JSONObject();
        scene.put("rcvEac", info.getPayeeAccNo());
        scene.put("rcvNam", info.getPayeeAccName());
        scene.put("rcvBrd", info.getPayeeBankCnaps());
        scene.put("rcvBnm", info.getPayeeBankName());
        return scene;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // parsePay reads only the submission reply; the final outcome is left to the query class
        // named by defaultQueryClass.
        ParserReceivable.parsePay(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
    }
}
