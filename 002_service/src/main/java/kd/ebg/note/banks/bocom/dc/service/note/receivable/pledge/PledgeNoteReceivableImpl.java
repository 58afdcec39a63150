/*
 * Builds and reads the bank's 420305 pledge messages for received notes. pack builds the root from
 * code 420305 and the first note's bank detail sequence id. The body holds account, bill number,
 * today's date, the note's detail sequence id as batch number, the remark and a client timestamp,
 * plus fixed or empty values for the operation flag, business type, collection account and pawnee
 * fields. parse maps 0000 to SUBMITED and every other code to UNKNOWN. As in the endorsement and
 * payment classes, the batch size is one and the bank interval is zero.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.note.util.CommonUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);


    @Override
    public int getBatchSize() {
        // One note per request, because pack reads only index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The list must be non-empty, or get(0) throws.
        NoteReceivableInfo receivableInfo = receivableInfos.get(0);

        // The code here must stay equal to the one returned by getBizCode.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420305",receivableInfo.getBankDetailSeqId());

        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());
        // The operation flag and, below, the business type are fixed at "0" for every pledge.
        JDomUtils.addChild(body, "OperateFlag", "0");
        // The application date is the server's date at the moment of packing, so resending on a
        // later day carries the new date.
        JDomUtils.addChild(body, "ApplDt", DateUtil.formatDate(new Date()));
        // The batch number uses getDetailSeqId, while the root header uses getBankDetailSeqId;
        // these are two separate ids.
        JDomUtils.addChild(body, "BtchNb", receivableInfo.getDetailSeqId());
        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());
        JDomUtils.addChild(body, "Biztyp", "0");
        // The collection account and both pawnee fields are always sent as empty elements.
        JDomUtils.addChild(body, "CollztnAcctId", "");
        JDomUtils.addChild(body, "PawneeName", "");
        JDomUtils.addChild(body, "PawneeAcctSvcr", "");
        // QryDt comes from CommonUtils.createClientTime and is built separately from the ApplDt
        // date above.
        JDomUtils.addChild(body, "QryDt", CommonUtils.createClientTime());

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // Only 0000 counts as submitted. Every other code, including any refusal, becomes UNKNOWN
        // with a localised note asking for manual confirmation.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态。", "PledgeNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }

        return noteReceivableInfos;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "420305";
    }

    @Override
    public String getBizDesc() {
        // Unlike the 420302 and 420304 descriptions, this one carries no code in brackets.
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
