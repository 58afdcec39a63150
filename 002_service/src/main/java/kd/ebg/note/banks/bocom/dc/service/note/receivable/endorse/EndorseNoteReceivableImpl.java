/*
 * Builds and reads the bank's 420302 endorsement messages for received notes. pack takes the first
 * note of the request and builds a root from the business code and the note's bank detail sequence
 * id through BOCOM_DC_NotePacker. It then adds a body of account, bill number, transfer flag,
 * remark and payee fields, and serialises the whole message in the request charset with no XML
 * declaration. parse reads the reply through BOCOM_DC_Parser, sets a PaymentState on the request's
 * notes from the response code, and copies the head's req_no onto the first note.
 * QueryEndorseNoteReceivableImpl is named as the class for follow-up status queries.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {


    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request, which matches pack reading only the note at index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same code that pack passes to packRootForNote, so the two must be changed together.
        return "420302";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据背书（420302）", "EndorseNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note routed to this implementation, with no filtering.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The request must hold at least one note, or get(0) throws IndexOutOfBoundsException.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        Element root = BOCOM_DC_NotePacker.packRootForNote("420302",receivableInfo.getBankDetailSeqId());

        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());

        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());

        // The note's transfer flag is sent exactly as stored, with no mapping.
        JDomUtils.addChild(body, "BanEndrsmtMk", receivableInfo.getTransferFlag());

        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());
        // EeBankFlg runs opposite to SameBankUtil: a result of "1" sends "0", and any other result
        // sends "1". The null check skips the lookup, so a note with no payee bank name also sends
        // "1".
        boolean isSameBank = false;
        if (receivableInfo.getPayeeBankName() != null
                && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getPayeeBankName()).equals("1")) {
            isSameBank = true;
        }
        JDomUtils.addChild(body, "EeBankFlg", isSameBank ? "0" : "1");

        JDomUtils.addChild(body, "EeNm", receivableInfo.getPayeeAccName());

        JDomUtils.addChild(body, "EeAcctId", receivableInfo.getPayeeAccNo());

        // The payee bank is identified by its CNAPS code rather than by its name.
        JDomUtils.addChild(body, "EeAcctSvcr", receivableInfo.getPayeeBankCnaps());

        // Charset of the current request context; parse uses the same call to read the reply, so
        // both directions share one encoding.
        String encoding = RequestContextUtils.getCharset();

        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // Only 0000 gives SUBMITED and only E042 gives FAIL. Any other code gives UNKNOWN with a
        // localised note asking for manual confirmation, so an unexpected reply is never recorded
        // as a failure.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("E042".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需人工确认交易状态。", "EndorseNoteReceivableImpl_4", "ebg-note-banks-bocom-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // The reply must carry a head element. Its trimmed req_no is stored as the response serial
        // number of the first note only.
        Element head = responseRoot.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);

        return noteReceivableInfos;
    }

}
