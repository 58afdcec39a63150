/*
 * Queries the bank for note details of one account and turns the reply into Detail records. pack
 * rejects hold queries, maps the request's transaction type to a bank business type, and builds an
 * EBSIGNQUERYTRNRQ message for page 1 with the issue-date range. parse checks the status code and
 * reads each CONTENT entry into a Detail. It fetches each entry's endorsement side information
 * through EndorseInfoImpl and records acceptance dates in Common when they differ from the draw
 * date. match and NoteDetailPretreat.match use the same isNewECDS test, so both apply to the same
 * requests.
 */
package kd.ebg.note.banks.cib.dc.services.note.detail;

import java.text.ParseException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.Common;
import kd.ebg.note.banks.cib.dc.services.note.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 查询票据明细
 */

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);


    /**
     * The checks run before anything is built: a hold sub-type throws first, then an unmapped
     * transaction type throws, so neither case produces a message.
     */
    @Override
    public String pack(BankNoteDetailRequest bankRequest, String txnNum) {
        String subBizType = bankRequest.getHeader().getSubBizType();
        if ("hold".equals(subBizType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该银行暂不支持持票查询。",
                    "NoteDetailImpl_0", "ebg-note-banks-cib-dc", new Object[0]));

        }
        BankNoteDetailRequestBody body = bankRequest.getBody();
        String transType = bankRequest.getBody().getTranType();
        String BUSINESSTYPE = "";
        // Transaction type maps to bank business type as 02→03, 03→05, 10→07, 19→16, 20→17 and
        // 21→18; for example, a request with type 20 sends BUSINESSTYPE 17. Any other value,
        // including null, throws.
        if ("02".equals(transType)) {
            BUSINESSTYPE = "03";
        } else if ("03".equals(transType)) {
            BUSINESSTYPE = "05";
        } else if ("10".equals(transType)) {
            BUSINESSTYPE = "07";
        } else if ("19".equals(transType)) {
            BUSINESSTYPE = "16";
        } else if ("20".equals(transType)) {
            BUSINESSTYPE = "17";
        } else if ("21".equals(transType)) {
            BUSINESSTYPE = "18";
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("没有匹配的业务号。",
                    "NoteDetailImpl_1", "ebg-note-banks-cib-dc", new Object[0]));
        }
        // The transaction id is the current day as yyyyMMdd plus a generated sequence.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        // 第一步：拼装标准报文头
        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBSIGNQUERYTRNRQ = JDomUtils.addChild(msgsv, "EBSIGNQUERYTRNRQ");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ, "TRNUID", TRNUID);

        // The page attribute is fixed at 1, and parse reads only the CONTENT entries of the reply
        // it is given.
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBSIGNQUERYTRNRQ, "RQBODY", "PAGE", "1");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "BUSINESSTYPE", BUSINESSTYPE);//业务类型
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", bankRequest.getAcnt().getAccNo());//账号
        //日期
        Element RQBODY_APPDTSTART = JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "APPDTSTART");
        // All four dates are logged, but only the issue-date range is sent; the due dates are not
        // part of the message.
        logger.info("票据明细查询请求参数中日期：StartDueDate:" + body.getStartDueDate()
                + ",EndDueDate:" + body.getEndDueDate()
                + ",StartIssueDate:" + body.getStartIssueDate()
                + ",EndIssueDate:" + body.getEndIssueDate());
        // The start and end issue dates are written as yyyy-MM-dd, so both must be set on the
        // request body; a null value throws here.
        JDomUtils.addChild(RQBODY_APPDTSTART, "DTSTART", body.getStartIssueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(RQBODY_APPDTSTART, "DTEND", body.getEndIssueDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));

        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        logger.info("查询回复信息报文：" + xml);
        return xml;
    }

    /**
     * Returns one Detail per CONTENT element, in the same order, and an empty list when RSBODY is
     * absent. Every Detail carries the request's transaction type as its business code.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankRequest, String sResponse) {
        logger.info("明细返回报文：" + sResponse);
        String transType = bankRequest.getBody().getTranType();
        List<Detail> result = new ArrayList<>();
        Element root = CIB_DC_Parser.parseString2Root(sResponse);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("EBSIGNQUERYTRNRS");
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // A non-zero or missing status code throws with the bank's message instead of returning a
        // partial list.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        if (RSBODY != null) {
            java.util.List<Element> contentList = RSBODY.getChildren("CONTENT");
            for (int i = 0; i < contentList.size(); i++) {
                // The Detail is added to the result before its fields are filled; it is the same
                // object, so the later setters still show in the list.
                Detail detailInfo = new Detail();
                result.add(detailInfo);
                Element rs = contentList.get(i);
                String BILLCODE = rs.getChildText("BILLCODE");//票号
                String BILLTYPE = rs.getChildText("BILLTYPE");//票据类型
                String BILLAMT = rs.getChildText("BILLAMT");//票据金额
                String DRAWDATE = rs.getChildText("DRAWDATE");//出票日期
                String DUEDATE = rs.getChildText("DUEDATE");//到期日期
                String NEGTBL = rs.getChildText("NEGTBL");//是否可转让
                // The drawer, payee, acceptor and applicant blocks each supply ACCTID, NAME and
                // BANKNUM the same way, and each block element must be present in the entry.
                Element RSBODY_DRAWERACCT = rs.getChild("DRAWERACCT");//出票人
                String ACCTID = RSBODY_DRAWERACCT.getChildText("ACCTID");//账号
                String NAME = RSBODY_DRAWERACCT.getChildText("NAME");//户名
                String BANKNUM = RSBODY_DRAWERACCT.getChildText("BANKNUM");//开户行号
                Element RSBODY_PAYEEACCT = rs.getChild("PAYEEACCT");//收款人
                String PAY_ACCTID = RSBODY_PAYEEACCT.getChildText("ACCTID");//账号
                String PAY_NAME = RSBODY_PAYEEACCT.getChildText("NAME");//户名
                String PAY_BANKNUM = RSBODY_PAYEEACCT.getChildText("BANKNUM");//开户行号
                Element RSBODY_ACPTRACCT = rs.getChild("ACPTRACCT");//承兑
                String ACP_ACCTID = RSBODY_ACPTRACCT.getChildText("ACCTID");//账号
                String ACP_NAME = RSBODY_ACPTRACCT.getChildText("NAME");//户名
                String ACP_BANKNUM = RSBODY_ACPTRACCT.getChildText("BANKNUM");//开户行号
                Element RSBODY_PROPSRINFO = rs.getChild("PROPSRINFO");//申请人
                String PRO_ACCTID = RSBODY_PROPSRINFO.getChildText("ACCTID");//账号
                String PRO_NAME = RSBODY_PROPSRINFO.getChildText("NAME");//户名
                String PRO_BANKNUM = RSBODY_PROPSRINFO.getChildText("BANKNUM");//开户行号

                String BIZFLAG = rs.getChildText("BIZFLAG");//业务标识号
                String APPDATE = rs.getChildText("APPDATE");//票据承兑日期

                detailInfo.setNoteNo(BILLCODE);
                detailInfo.setDraftType(BILLTYPE);
                // Dates arrive as yyyy-MM-dd and are rewritten as yyyyMMdd. A ParseException is
                // only logged, so the remaining dates in this block stay unset and the record is
                // still returned.
                try {
                    detailInfo.setIssueDate(DateTimeUtils.format(DateTimeUtils.parseDate(DRAWDATE, "yyyy-MM-dd"), "yyyyMMdd"));
                    // The application date is also taken from DRAWDATE; the separate APPDATE value
                    // is handled further down.
                    detailInfo.setApplicationDate(DateTimeUtils.format(DateTimeUtils.parseDate(DRAWDATE, "yyyy-MM-dd"), "yyyyMMdd"));
                    detailInfo.setDueDate(DateTimeUtils.format(DateTimeUtils.parseDate(DUEDATE, "yyyy-MM-dd"), "yyyyMMdd"));
                } catch (ParseException e) {
                    logger.error("", e);
                }
                detailInfo.setAmount(BILLAMT);
                detailInfo.setTransferFlag(NEGTBL);
                detailInfo.setPayeeAccName(PAY_NAME);
                detailInfo.setDrawerAccName(NAME);
                detailInfo.setDrawerAccNo(ACCTID);
                detailInfo.setDrawerCnapsCode(BANKNUM);
                detailInfo.setPayeeAccNo(PAY_ACCTID);
                detailInfo.setPayeeCnapsCode(PAY_BANKNUM);
                detailInfo.setApplicantAcName(PRO_NAME);
                detailInfo.setApplicantAcNo(PRO_ACCTID);
                detailInfo.setApplicantBankCnaps(PRO_BANKNUM);
                detailInfo.setAcceptorAccName(ACP_NAME);
                detailInfo.setAcceptorAccNo(ACP_ACCTID);
                detailInfo.setAcceptorCnapsCode(ACP_BANKNUM);
                // The currency is fixed to CNY for every record.
                detailInfo.setCurrency("CNY");//币种
                detailInfo.setBankRefKey(BIZFLAG);

                logger.info("transType:" + transType);
                EndorseInfoImpl endorseInfo = new EndorseInfoImpl();
                logger.info("查询背书联：" + i + "---" + BILLCODE);
                // Each entry triggers its own call to EndorseInfoImpl.getinfo with the bill code
                // and the request account, so the work grows with the number of entries.
                java.util.List<NoteSidesInfo> sidesDetails = endorseInfo.getinfo(BILLCODE, bankRequest.getAcnt().getAccNo());
                detailInfo.setBusinessCode(bankRequest.getBody().getTranType());
                detailInfo.setNoteSidesInfo(sidesDetails);

                // When the reply gives an acceptance date that is non-empty and differs from
                // DRAWDATE, it is cached in Common.appDateMap and passed to Common.insertAppDate
                // under the bill code. Equal or empty values are skipped.
                if (!StringUtils.isEmpty(APPDATE) && !DRAWDATE.equals(APPDATE)) {//承兑日期和票据出票日期不等，说明是承兑日期
                    Common.appDateMap.put(BILLCODE, APPDATE);
                    Common.insertAppDate(BILLCODE, APPDATE);
                }
            }
        }
        logger.info("明细返回结果:result的大小:" + result.size());
        return result;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Matches unless isNewECDS is exactly "0"; null or any other value selects this
     * implementation.
     */
    @Override
    public boolean match(NoteDetailRequest bankRequest) {

        //true - 新流程；false-老流程
        return !"0".equals(bankRequest.getBody().getIsNewECDS());
    }

    /**
     * Returns 0 as the bank interval.
     */
    @Override
    public long getBankInterval() {
        return 0;
    }


}
