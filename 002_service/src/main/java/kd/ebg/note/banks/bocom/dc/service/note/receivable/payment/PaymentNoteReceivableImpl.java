/*
 * Builds and reads the bank's 420304 payment-prompt messages for received notes. pack takes the
 * first note and builds the root from code 420304 and the note's bank detail sequence id. It adds
 * account, bill number, a settlement mark derived from the auto-accept flag, a remark and an empty
 * reason, then serialises the message in the request charset. parse sets SUBMITED for 0000 and
 * UNKNOWN for every other code. Unlike the endorsement class, it has no code that maps to FAIL and
 * copies no req_no back onto the note.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }


    @Override
    public int getBatchSize() {
        // Batch of one, matching pack's read of only the first note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Must equal the code that pack passes to packRootForNote.
        return "420304";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-提示付款（420304）", "PaymentNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Throws IndexOutOfBoundsException when the request carries no notes.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        Element root = BOCOM_DC_NotePacker.packRootForNote("420304",receivableInfo.getBankDetailSeqId());

        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());

        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());

        // Only the exact string "1" selects SM01. "0", null or any other value falls through to
        // SM00, so a note whose auto-accept flag was never set is packed as SM00.
        if ("1".equals(receivableInfo.getAutoAccept())) {
            JDomUtils.addChild(body, "SttlmMk", "SM01");
        } else {
            JDomUtils.addChild(body, "SttlmMk", "SM00");
        }

        JDomUtils.addChild(body, "Rmk", receivableInfo.getExplanation());

        // The reason element is always present, and always empty.
        JDomUtils.addChild(body, "Rsn", "");

        String encoding = RequestContextUtils.getCharset();

        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // No response code leads to FAIL here. Any reply other than 0000 ends as UNKNOWN and is
        // left for manual checking.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态。", "PaymentNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }

        return noteReceivableInfos;
    }


}
