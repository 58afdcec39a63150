/*
 * Builds and reads the bank's XML endorsement request for a receivable note. pack first runs an
 * operable-note query for the first note with "BC07" and stops with a service exception if it
 * returns null. It then writes one transaction id and that note's drawer account, and adds one
 * CONTENT block per note, copying the id into each note's reserved1. The range, and for grdBag "1"
 * notes the draft amount, come from the one checked result. parse sets the state of all notes:
 * UNKNOWN when the header code is not "0", otherwise FAIL or SUBMITED from the NEWEBENDRSTRNRS
 * status code.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.endorse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteStatusUtil;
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

/**
 * 背书申请
 */
public class ReceivableEndorseNoteImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableEndorseNoteImpl.class);

    /**
     * Reports one note per request. infoChecked is looked up only for the first note, so a larger
     * batch would reuse its range in every CONTENT block.
     */
    @Override
    public int getBatchSize() {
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
        return "NEWEBENDRSTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书", "ReceivableEndorseNoteImpl_0", "ebg-note-banks-cib-dc");
    }

    /**
     * Accepts every note; nothing here filters by note type or state.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }


    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {

        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // An empty list throws here. The first note alone supplies ACCTID and is the only one
        // passed to the status check.
        NoteReceivableInfo info = receivableInfos.get(0);

        /**
         * 校验当前票据是否可以进行背书.
         */
        NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(info, "BC07");
        // A null result means the "BC07" operable query found nothing for this note, so no request
        // text is built.
        if (infoChecked == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，当前票据无法背书，请核实票据状态",
                    "ReceivableEndorseNoteImpl_1", "ebg-note-banks-cib-dc"));
        }
        // The id is the current date as yyyyMMdd followed by gen14Sequence output. The same value
        // goes into the message and into each note's reserved1.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBENDRSTRNRQ = JDomUtils.addChild(msgsv, "NEWEBENDRSTRNRQ");


        JDomUtils.addChild(EBENDRSTRNRQ, "TRNUID", TRNUID);

        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBENDRSTRNRQ, "RQBODY");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // The id is stamped on the note object during packing, so it is already set when the
            // response is parsed.
            noteReceivableInfo.setReserved1(TRNUID);
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");

            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            // The range is taken from the checked first note, not from the loop note.
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(infoChecked));
            // For grdBag "1" the draft amount is the checked note's reserved4 text. Otherwise it
            // is draftAmount, or amount when draftAmount is null. Example: draftAmount null and
            // amount 100.00 give DRAFTAMT "100.00".
            if ("1".equals(noteReceivableInfo.getGrdBag())) {
                JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", infoChecked.getReserved4());
            } else {
                BigDecimal draftAmt = noteReceivableInfo.getDraftAmount() == null ? noteReceivableInfo.getAmount() : noteReceivableInfo.getDraftAmount();
                JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", draftAmt + "");
            }

            // The endorsed amount always comes from amount. For example, draftAmount 500 and
            // amount 200 give DRAFTAMT 500 and ENDRDRAFTAMT 200.
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRDRAFTAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "ENDORSEFLAG", noteReceivableInfo.getTransferFlag());
            JDomUtils.addChild(RQBODY_CONTENT, "REMARK", noteReceivableInfo.getExplanation());
            // The payee account, name and CNAPS number fill the endorsee fields.
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRSEACCTID", noteReceivableInfo.getPayeeAccNo());
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRSENAME", noteReceivableInfo.getPayeeAccName());
            JDomUtils.addChild(RQBODY_CONTENT, "ENDRSEBANKNUM", noteReceivableInfo.getPayeeBankCnaps());


        }

        // 获取请求报文
        String encoding = RequestContextUtils.getCharset();
        // The whole tree from the header root is serialized in the charset of the current request
        // context.
        String xmlString = JDomUtils.root2String(cms, encoding);
        return xmlString;

    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {


        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(rsp);

        // The header result is checked before the body. A code other than "0" gives every note
        // UNKNOWN with the header code and message, and the body is not read.
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()
            );
            return receivableInfos;
        }


        // Reached only after a "0" header. This assumes SECURITIES_MSGSRSV1, NEWEBENDRSTRNRS and
        // STATUS are all present in that order.
        Element msgsrsv1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBENDRSTRNRS = msgsrsv1.getChild("NEWEBENDRSTRNRS");
        Element STATUS = EBENDRSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Only a status code of exactly "0" gives SUBMITED, with an empty code and the bank
        // message. Any other value, null included, gives FAIL with the bank code.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, "", MESSAGE);
        }

        return receivableInfos;
    }
}
