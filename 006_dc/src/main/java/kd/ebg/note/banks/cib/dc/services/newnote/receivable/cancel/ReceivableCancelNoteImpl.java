/*
 * Builds and reads the bank's XML messages for cancelling an earlier operation on receivable
 * notes. pack asks CommonPacker for each note's operation sequence number and maps the note's
 * operation code to a cancel business type. It then writes one CONTENT block per note, all sharing
 * one generated transaction id, and serializes the tree. parse checks the common response header
 * first, then the transaction STATUS, and sets the payment state on every note in the request. The
 * transaction id is also stored on each note as reserved1.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.cancel;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CommonPacker;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class ReceivableCancelNoteImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableCancelNoteImpl.class);

    @Override
    public int getBatchSize() {
        // Each bank request is limited to one note. ACCTID in pack is taken only from the first
        // note.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NEWEBRECEDETRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用撤销","ReceivableCancelNoteImpl_0","ebg-note-banks-cib-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }


    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {

        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        // The request must hold at least one note. An empty array fails here before any XML is
        // built.
        NoteReceivableInfo info = receivableInfos[0];

        // Transaction id made of today's date as yyyyMMdd followed by the value from
        // gen14Sequence. Every CONTENT block in this message shares it.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms,"SECURITIES_MSGSRQV1");
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv,"NEWEBRECEDETRNRQ");

        JDomUtils.addChild(EBRECEDETRNRQ,"TRNUID",TRNUID);
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ,"RQBODY");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY,"ACCTID",info.getDrawerAccNo()); //出票人账号

        Map<String, String> map = null;

        for(NoteReceivableInfo noteReceivableInfo : receivableInfos) {

            try {
                // Any failure in the lookup, including the missing-SEQ exception thrown just
                // below, is caught and rethrown wrapped in the query-error message. The original
                // text appears after the colon.
                map = CommonPacker.getSeqInfoNew(noteReceivableInfo);

                if (map.get("SEQ") == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该票据不可撤销，请核实票据状态！","ReceivableCancelNoteImpl_4","ebg-note-banks-cib-dc",new Object[0]));
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("在查询可操作数据时发生异常：%s","ReceivableCancelNoteImpl_1","ebg-note-banks-cib-dc",new Object[0]), e.getMessage()));
            }
            String operationCode = noteReceivableInfo.getOperationCode();

            String BUSINESSTYPE = "";

            // 操作码映射为撤销业务类型
            if("10".equals(operationCode)) {
                BUSINESSTYPE = "BC07";
            }
            else if("18".equals(operationCode)) {
                BUSINESSTYPE = "BC11";
            }
            else if("19".equals(operationCode)) {
                BUSINESSTYPE = "BC12";
            }
            else if("20".equals(operationCode)) {
                BUSINESSTYPE = "BC13";
            }
            else if("11".equals(operationCode)) {
                BUSINESSTYPE = "BC08";
            }
            else {
                // Only operation codes 10, 11, 18, 19 and 20 can be cancelled. For example, "18"
                // becomes BC11. Any other code, null included, aborts packing of the whole
                // message.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s","ReceivableCancelNoteImpl_2","ebg-note-banks-cib-dc",new Object[0]), operationCode));
            }

            // The shared transaction id is written back onto the note, so callers can match the
            // note to this bank transaction.
            noteReceivableInfo.setReserved1(TRNUID);

            Element CONTENT = JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "CONTENT");

            JDomUtils.addChild(CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            JDomUtils.addChild(CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(noteReceivableInfo)); // 子票区号
            JDomUtils.addChild(CONTENT, "DRAFTAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(CONTENT, "BIZTYPE", BUSINESSTYPE); // 业务类型
            // Sequence number found for this same note in this loop pass. The bank uses it to
            // identify the operation being cancelled.
            JDomUtils.addChild(CONTENT, "BIZNO", map.get("SEQ")); // 操作流水号

            JDomUtils.addChild(CONTENT, "REMARK", noteReceivableInfo.getExplanation());

        }

        String encoding = RequestContextUtils.getCharset();
        // Serialized with the request context's charset, so the XML encoding matches how the
        // message is sent.
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {

        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(rsp);
        // 公共部分解析
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A non-zero header code sets every note to UNKNOWN rather than FAIL. The transaction body
        // is not read in that case.
        if(!"0".equals(bankResponse.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }
        // The body is read only after a "0" header code. The path is SECURITIES_MSGSRSV1, then
        // NEWEBRECEDETRNRS, then STATUS.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");

        Element EBRECEDETRNRS = eb1.getChild("NEWEBRECEDETRNRS");

        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS,"CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS,"MESSAGE");

        logger.info("code:"+code+",MESSAGE:"+MESSAGE);

        // STATUS code "0" marks all notes SUBMITED with an empty code, not finished. Any other
        // code marks them FAIL and keeps the bank's code and message.
        if(!"0".equals(code)){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        }else{
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,"", MESSAGE);
        }
        return receivableInfos;
    }
}
