/*
 * Builds and reads the bank's XML messages for signing or rejecting received electronic notes.
 * pack turns the request's notes into one NEWEBSIGNTRNRQ message under a header from
 * CIB_DC_Packer. It maps each note's operation code to a bank business type and stamps each note
 * it writes with the generated transaction id. parse reads the reply through CIB_DC_Parser and
 * writes a payment state back onto the same note objects the request carries, checking the header
 * response code, then the transaction status code, then the transfer processing code.
 * QueryNoteReceivableImpl is named as the default query class.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.signin;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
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

public class ReceivableSigninNoteImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableSigninNoteImpl.class);

    /**
     * Reports a batch size of one, so each message is meant to carry a single note; pack still
     * loops over whatever list it is given.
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

    /**
     * Returns the same tag name that pack uses for the request element.
     */
    @Override
    public String getBizCode() {
        return "NEWEBSIGNTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据签收", "ReceivableSigninNoteImpl_0", "ebg-note-banks-cib-dc",
                new Object[0]);
    }

    /**
     * Accepts every note, so this class takes every sign-in request routed to it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * The account, sign flag, remark and reject fields are taken from the first note for every
     * CONTENT entry. Bill number, range, amount, reference and business type come from each note
     * in turn. With an empty list, get(0) throws before anything is built.
     */
    @Override
    public String pack(BankNoteReceivableRequest bankRequest, String mainTransDate) {
        List<NoteReceivableInfo> noteReceivableInfos = bankRequest.getNoteReceivableInfos();
        NoteReceivableInfo request1 = noteReceivableInfos.get(0);

        // The transaction id is the current day formatted as yyyyMMdd followed by a generated
        // sequence; the same value goes into TRNUID and onto each note.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        // 第一步：拼装标准报文头
        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        //票据签收申请
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "NEWEBSIGNTRNRQ");
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);
        //票据签收请求报文体
        Element EBSIGNTRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");
        JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "ACCTID", request1.getDrawerAccNo());
        for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
            String operationCode = noteReceivableInfo.getOperationCode();
            String BUSINESSTYPE = "";
            //操作码映射为银行业务类型：10-BC07；02-BC02；03-BC03；20-BC13
            if ("10".equals(operationCode)) {
                BUSINESSTYPE = "BC07";
            } else if ("02".equals(operationCode)) {
                BUSINESSTYPE = "BC02";
            } else if ("03".equals(operationCode)) {
                BUSINESSTYPE = "BC03";
            } else if ("20".equals(operationCode)) {
                BUSINESSTYPE = "BC13";
            }
            logger.info("operationCode:" + operationCode + ";BUSINESSTYPE:" + BUSINESSTYPE);
            // Any operation code outside 10, 02, 03 and 20, including null, leaves the type empty
            // and aborts the whole pack with a service exception, so no partial message is
            // returned.
            if (StringUtils.isEmpty(BUSINESSTYPE)) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("不支持的签收类型：%s",
                                "ReceivableSigninNoteImpl_4", "ebg-note-banks-cib-dc", new Object[0]), operationCode));
            }
            // Records the transaction id on the note itself before its element is written.
            noteReceivableInfo.setReserved1(TRNUID);
            Element RQBODY_CONTENT = JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "CONTENT");
            //1、票据号码
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            //2、票据区间
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(noteReceivableInfo));
            //3、票据金额
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", noteReceivableInfo.getAmount() + "");
            //4、订单标识号
            JDomUtils.addChild(RQBODY_CONTENT, "RSPBIZNO", noteReceivableInfo.getBankRefKey());
            //5、具体业务类型
            JDomUtils.addChild(RQBODY_CONTENT, "RSPBIZTYPE", BUSINESSTYPE);
            //6、签收标识，SU00-签收
            JDomUtils.addChild(RQBODY_CONTENT, "RSPFLAG", request1.getOtherInfo());
            //7、备注信息
            if (StringUtils.isNotEmpty(request1.getExplanation())) {
                // RSPRMK is written only when the explanation is non-empty.
                JDomUtils.addChild(RQBODY_CONTENT, "RSPRMK", request1.getExplanation());
            }
            //8、拒签原因代码
            //9、拒签备注信息
            //10、入账方式
            if (!"SU00".equals(request1.getOtherInfo())) {
                // Any flag other than SU00, including null, is sent as a rejection: the fixed
                // reason code CP06 plus the explanation as reject remark, and no ENTRSPAY element.
                // For SU00 only ENTRSPAY with CC00 is added.
                JDomUtils.addChild(RQBODY_CONTENT, "REJECTREASON", "CP06");
                JDomUtils.addChild(RQBODY_CONTENT, "REJECTRMK", request1.getExplanation());
            } else {
                JDomUtils.addChild(RQBODY_CONTENT, "ENTRSPAY", "CC00");
            }
        }
        // The XML text is serialised with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    /**
     * Returns the request's own note list after updating the state on each entry; no new objects
     * are created.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankRequest, String sResponse) {
        List<NoteReceivableInfo> noteReceivableInfos = bankRequest.getNoteReceivableInfos();
        //第一步：解析响应报文
        Element root = CIB_DC_Parser.parseString2Root(sResponse);
        //第二步：错误判断
        BankResponse noteParseString2Root = CIB_DC_Parser.noteParseString2Root(root);
        //第三步：返回码非0时状态置为未知
        if (!"0".equals(noteParseString2Root.getResponseCode())) {
            // A non-zero header-level code marks all notes UNKNOWN rather than FAIL, keeps the
            // bank's code and message, and returns before the body is read.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    noteParseString2Root.getResponseCode(), noteParseString2Root.getResponseMessage());
            return noteReceivableInfos;
        }

        // Once the header code is 0, the SECURITIES_MSGSRSV1, NEWEBSIGNTRNRS and STATUS elements
        // must all be present for these lookups.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = eb1.getChild("NEWEBSIGNTRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        Element RSBODY = EBRECEDETRNRS.getChild("RSBODY");

        // A non-zero transaction status code is a definite failure: all notes become FAIL with
        // that code and message.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL,
                    code, MESSAGE);
        } else {
            Element XFERPRCSTS = RSBODY.getChild("XFERPRCSTS");
            String XFERPRCCODE = JDomUtils.getChildText(XFERPRCSTS, "XFERPRCCODE");
            String DTXFERPRC = JDomUtils.getChildText(XFERPRCSTS, "DTXFERPRC");
            String XFERPRCSTS_MESSAGE = JDomUtils.getChildText(XFERPRCSTS, "MESSAGE");
            // With status 0, only WAIT_FOR_AUDIT counts as accepted and maps to SUBMITED. Any
            // other processing code, or a missing one, leaves the notes UNKNOWN with an empty code
            // and the processing message.
            if ("WAIT_FOR_AUDIT".equals(XFERPRCCODE)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,
                        "", XFERPRCSTS_MESSAGE);
            } else {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                        "", XFERPRCSTS_MESSAGE);
            }

        }
        return noteReceivableInfos;
    }
}
