/*
 * Builds and reads the general cancellation request for notes on this channel. pack takes the
 * drawer account from the first note, then handles each note in turn. For each one it looks up the
 * bank's operable sequence through CommonPacker.getSeqInfoNew, maps the operation code to a
 * business type, stamps the shared TRNUID into reserved1 and appends one CONTENT block. parse
 * checks the envelope response code first and then the transaction STATUS code, and sets every
 * note in the list to the same state. Results are followed up through QueryNotePayableImpl.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.cancel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CommonPacker;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/*
通用撤销接口
 */
public class CancelNoteImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        // With a batch of one, the loop in pack normally runs once.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBRECEDETRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤销申请", "CancelNoteImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note is accepted here; an unsupported operation code is rejected later, inside
        // pack.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // Only the first note supplies ACCTID. An empty list makes get(0) throw before anything is
        // built.
        NotePayableInfo info = notePayableInfos.get(0);

        // TRNUID is the current date as an 8-digit yyyyMMdd string followed by a 14-character
        // sequence, 22 characters in all.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "NEWEBRECEDETRNRQ");
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        // Holds the lookup result for the note being packed; BIZNO below reads its SEQ entry.
        Map<String, String> map = null;
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            try {
                // The sequence lookup takes a NoteReceivableInfo, so the payable fields it needs
                // are copied into a new one.
                NoteReceivableInfo noteReceivableInfo = new NoteReceivableInfo();
                noteReceivableInfo.setOperationCode(notePayableInfo.getOperationCode());
                noteReceivableInfo.setBillNo(notePayableInfo.getBillNo());
                noteReceivableInfo.setDrawerAccNo(notePayableInfo.getDrawerAccNo());
                noteReceivableInfo.setDraftType(notePayableInfo.getDraftType());
                noteReceivableInfo.setSubRange(notePayableInfo.getSubRange());
                noteReceivableInfo.setGrdBag(notePayableInfo.getGrdBag());
                noteReceivableInfo.setStartNo(notePayableInfo.getStartNo());
                noteReceivableInfo.setEndNo(notePayableInfo.getEndNo());
                map = CommonPacker.getSeqInfoNew(noteReceivableInfo);
                // A missing SEQ means the bank offers no operable record for this note, so the
                // note cannot be cancelled.
                if (map.get("SEQ") == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该票据不可撤销，请核实票据状态！", "CancelNoteImpl_5", "ebg-note-banks-cib-dc", new Object[0]));
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("在查询可操作数据时发生异常：%s", "CancelNoteImpl_1", "ebg-note-banks-cib-dc", new Object[0]), e.getMessage()));
            }
            String operationCode = notePayableInfo.getOperationCode();
            String BUSINESSTYPE = "";
            // Operation code "02" becomes BC02 and "03" becomes BC03. Any other value, including
            // null, throws, so no request string is returned.
            if ("02".equals(operationCode)) {
                BUSINESSTYPE = "BC02";
            } else if ("03".equals(operationCode)) {
                BUSINESSTYPE = "BC03";
            }else {
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("不支持的撤销类型：%s", "CancelNoteImpl_3", "ebg-note-banks-cib-dc", new Object[0]), operationCode));
            }
            // Every note packed into one request records the same TRNUID in reserved1.
            notePayableInfo.setReserved1(TRNUID);
            Element CONTENT = JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(CONTENT, "DRAFTNO", notePayableInfo.getBillNo());
            // DRAFTRANGE is the sub-note range formatted by NoteHandlerHelper.getFixSubBillRng
            // from this note's fields.
            JDomUtils.addChild(CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(notePayableInfo));
            JDomUtils.addChild(CONTENT, "DRAFTAMT", notePayableInfo.getAmount() + "");
            JDomUtils.addChild(CONTENT, "BIZTYPE", BUSINESSTYPE);
            JDomUtils.addChild(CONTENT, "BIZNO", map.get("SEQ"));
            JDomUtils.addChild(CONTENT, "REMARK", notePayableInfo.getExplanation());
        }
        // The XML is serialised using the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);

        // A non-"0" envelope code marks all notes UNKNOWN, not FAIL, keeping the bank's code and
        // message; the transaction body is not read.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return notePayableInfos;
        }
        Element msgsrsv1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = msgsrsv1.getChild("NEWEBRECEDETRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        // A STATUS CODE of "0" sets SUBMITED with an empty code. Any other code sets FAIL with
        // that code and the bank's message.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, "", MESSAGE);
        }
        return notePayableInfos;
    }

}
