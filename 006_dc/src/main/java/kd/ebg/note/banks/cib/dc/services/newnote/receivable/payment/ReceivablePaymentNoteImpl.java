/*
 * Builds and reads the bank's XML prompt-payment request for receivable notes. pack writes a
 * transaction id and the first note's drawer account. For each note it runs an operable-note query
 * with "BC13" and throws if the result's reserved4 is empty. Otherwise it adds a CONTENT block
 * that uses that reserved4 as both draft and settlement amount, fixed settlement and clearing
 * codes, and the note's due date. parse marks all notes UNKNOWN when the header code is not "0",
 * otherwise FAIL or SUBMITED from the NEWEBCUEPAYTRNRS status code.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.payment;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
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
 * 提示付款
 */
public class ReceivablePaymentNoteImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivablePaymentNoteImpl.class);

    /**
     * Reports one note per request. With a single note, the first note queried inside the loop is
     * also the note being packed.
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
        return "NEWEBCUEPAYTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据提示付款", "ReceivablePaymentNoteImpl_0", "ebg-note-banks-cib-dc");
    }

    /**
     * Accepts every note without inspecting it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }


    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {

        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // An empty list throws here. The first note supplies ACCTID for the whole request.
        NoteReceivableInfo info = receivableInfos.get(0);
        // The date-plus-sequence id is shared by the message and every packed note's reserved1.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBCUEPAYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBCUEPAYTRNRQ");

        JDomUtils.addChild(EBCUEPAYTRNRQ, "TRNUID", TRNUID);
        Element EBCUEPAYTRNRQ_RQBODY = JDomUtils.addChild(EBCUEPAYTRNRQ, "RQBODY");
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            /**
             * 校验当前票据是否可以进行提示付款.
             */
            NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(info, "BC13");
            // The gate here is an empty reserved4 on the query result. The error text names that
            // result's bill number.
            if (StringUtils.isEmpty(infoChecked.getReserved4())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("可操作票据查询报错，%s无法提示付款，请核实票据状态",
                        "ReceivablePaymentNoteImpl_1", "ebg-note-banks-cib-dc"), infoChecked.getBillNo()));
            }
            // The throw comes before stamping, so a rejected note gets no id. Notes packed earlier
            // in the loop keep theirs.
            noteReceivableInfo.setReserved1(TRNUID);
            Element RQBODY_CONTENT = JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "CONTENT");

            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(infoChecked));
            // Draft and settlement amounts are both set to the queried reserved4, so the full
            // amount is presented. The note's own amount fields are not used.
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", infoChecked.getReserved4());
            JDomUtils.addChild(RQBODY_CONTENT, "SETTLEAMT", infoChecked.getReserved4());
            JDomUtils.addChild(RQBODY_CONTENT, "SETTLEMODE", "ST01");//结算方式
            JDomUtils.addChild(RQBODY_CONTENT, "CLEARTYPE", "CT01");//资金传输方式
            // The settlement date is the note's due date, formatted by LocalDateUtil.formatDate.
            JDomUtils.addChild(RQBODY_CONTENT, "SETTLEDATE", LocalDateUtil.formatDate(noteReceivableInfo.getDueDate()));
        }

        // 获取请求报文
        String encoding = RequestContextUtils.getCharset();
        String xmlString = JDomUtils.root2String(cms, encoding);
        return xmlString;
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {

        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(rsp);

        // Fetched before the header check but used only after a "0" header code.
        Element msgsrsv1 = root.getChild("SECURITIES_MSGSRSV1");

        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A header code other than "0" gives every note UNKNOWN with the header code and message,
        // and no status element is read.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()
            );
            return receivableInfos;
        }

        // The field is named EBDISCNTTRNRS but holds the NEWEBCUEPAYTRNRS element. Its STATUS
        // child is assumed present.
        Element EBDISCNTTRNRS = msgsrsv1.getChild("NEWEBCUEPAYTRNRS");
        Element STATUS = EBDISCNTTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Only the code "0" gives SUBMITED, with an empty code and the bank message. Any other
        // value, null included, gives FAIL.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, "", MESSAGE);
        }

        return receivableInfos;
    }
}
