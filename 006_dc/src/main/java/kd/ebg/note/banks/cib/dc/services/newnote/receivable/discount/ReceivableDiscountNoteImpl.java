/*
 * Builds and reads the bank's XML messages for discounting receivable notes. pack decides the
 * message form first. When BankBusinessConfig.isOnlinDiscount() is on and the first note's draft
 * type is AC01, it hands off to packOnline (XETDISCNTTRNRQ); otherwise it builds NEWEBDISCNTTRNRQ
 * itself. Both builders check the interest payment mode, look up operable note details under
 * business type BC08, write one CONTENT element per note and stamp each note's Reserved1 with the
 * generated transaction id. parse repeats the same config and draft type test to pick the matching
 * response element, then maps the bank status onto the notes' payment state.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.discount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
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
 * 兴业：票据贴现
 */
public class ReceivableDiscountNoteImpl extends AbstractNoteReceivableImpl {

    /**
     * Used only by parse, to log the status code and message the bank returns.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivableDiscountNoteImpl.class);

    /**
     * Reports a batch size of one, although the CONTENT loops in both packers still number their
     * entries from 1 for whatever notes the request holds.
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
     * 业务标识
     */
    @Override
    public String getBizCode() {
        return "NEWEBDISCNTTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现", "ReceivableDiscountNoteImpl_0", "ebg-note-banks-cib-dc");
    }

    /**
     * Accepts every note, so no note is routed away from this implementation.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * 在线贴现报文（电子银行承兑汇票且开启在线贴现时使用）
     */
    public String packOnline(BankNoteReceivableRequest bankNoteReceivableRequest, String date) {
        // The first note supplies the header fields: rate, remark and payment mode. Here the rate
        // is not checked for emptiness or sign; a rate that cannot be parsed fails inside
        // formatToTwoDecimalPlaces instead.
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        NoteReceivableInfo info = receivableInfos[0];
        // The transaction id is today's date as yyyyMMdd followed by Sequence.gen14Sequence(). The
        // same value goes into TRNUID and into Reserved1 of every note in the request.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "XETDISCNTTRNRQ");
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);

        //请求体
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");

        //交易账户
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        //ACCTID	账号	C..35	Y	交易账号
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTID", acnt.getAccNo());
        //贴现利率，截断保留两位小数
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNT_RATE", formatToTwoDecimalPlaces(info.getDisCountRate()));
        //DSCNT_REMARK	摘要	C..50	Y
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNT_REMARK", info.getExplanation());
        // The payment mode must be "1" or "2". An empty mode stops the build with a lookup
        // failure, and any other value stops it with a message naming that value. The online tags
        // are PAYINTRSTMODE and BUYER_PAY_INTRST_CNTRCT_NO, which differ from the tag names used
        // in pack.
        String discountType = info.getDiscountType();
        if (StringUtils.isEmpty(discountType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付息方式获取失败", "ReceivableDiscountNoteImpl_12", "ebg-note-banks-cib-dc"));
        }
        if ("2".equals(discountType)) {
            //付息方式2：买方付息，需传合同号
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRSTMODE", "02");
            //BUYER_PAY_INTRST_CNTRCT_NO	C..30
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BUYER_PAY_INTRST_CNTRCT_NO", info.getContractNo());
        } else if ("1".equals(discountType)) {
            //付息方式1
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRSTMODE", "01");
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取付息方式异常，付息方式：%s", "ReceivableDiscountNoteImpl_4", "ebg-note-banks-cib-dc"), discountType));
        }
        // The same explanation text fills both DSCNT_REMARK and DSCNT_USAGE.
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNT_USAGE", info.getExplanation());
        int count = 0;
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // The status lookup uses the request's first note, info, with business type BC08, and
            // each loop pass repeats it. A null result stops the whole build before any further
            // CONTENT is added.
            NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(info, "BC08");
            if (infoChecked == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，当前票据无法贴现，请核实票据状态", "ReceivableDiscountNoteImpl_13", "ebg-note-banks-cib-dc"));
            }
            noteReceivableInfo.setReserved1(TRNUID);
            count++;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(RQBODY_CONTENT, "INDEX", count + "");
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFT_NO", noteReceivableInfo.getBillNo());
            // Details without Reserved4 stop the build with the bill number in the message. The
            // check runs before the sub-draft interval is built from those same details.
            if (StringUtils.isEmpty(infoChecked.getReserved4())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("可操作票据查询报错，%s无法贴现，请核实票据状态", "ReceivableDiscountNoteImpl_14", "ebg-note-banks-cib-dc"), infoChecked.getBillNo()));
            }
            JDomUtils.addChild(RQBODY_CONTENT, "SUB_DRAFT_INTERVAL", NoteHandlerHelper.getFixSubBillRng(infoChecked));
            // The online form sends only the discount amount per note, while pack also sends
            // DRAFTAMT and DUEDATE.
            JDomUtils.addChild(RQBODY_CONTENT, "DSCNT_DRAFT_AMT", noteReceivableInfo.getAmount() + "");
        }
        // The XML is serialized with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }


    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String date) {
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        NoteReceivableInfo info = receivableInfos[0];
        // Online discount is used only when the config switch is on and the first note is AC01. If
        // the switch is off, or the draft type is anything else, the build falls through to the
        // NEWEBDISCNTTRNRQ message.
        if (BankBusinessConfig.isOnlinDiscount() && "AC01".equals(info.getDraftType())) {
            return packOnline(bankNoteReceivableRequest, date);
        }
        // The transaction id is built the same way as in packOnline and is likewise copied into
        // each note's Reserved1 in the loop below.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "NEWEBDISCNTTRNRQ");
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);

        //请求体
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        //DISCNTTYPE	贴现业务类型	C..16	Y	BC08
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DISCNTTYPE", "BC08");
        //ENDORSEFLAG	是否背书转让	C4	Y	EM02 EM00
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ENDORSEFLAG", "EM00");

        //贴现率作为计息利率INTRSTRATE，保留四位小数
        String disCountRate = receivableInfos[0].getDisCountRate();
        // An empty rate is rejected as a pre-check failure. A non-numeric rate makes the
        // BigDecimal constructor throw NumberFormatException, which is not caught here.
        if (StringUtils.isEmpty(disCountRate)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("贴现利率不能为空", "ReceivableDiscountNoteImpl_11", "ebg-note-banks-cib-dc"));
        }
        BigDecimal b1 = new BigDecimal(receivableInfos[0].getDisCountRate());
        // compareTo below 1 means zero or negative, so "0" and "-0.5" are both rejected.
        if (b1.compareTo(BigDecimal.ZERO) < 1) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("贴现利率必须为正数", "ReceivableDiscountNoteImpl_15", "ebg-note-banks-cib-dc"));
        }
        // Dividing by one only rescales with HALF_UP: "3.14159" becomes 3.1416 and "3" becomes
        // 3.0000, so INTRSTRATE always carries four decimals.
        BigDecimal b2 = b1.divide(new BigDecimal(1), 4, BigDecimal.ROUND_HALF_UP);

        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "INTRSTRATE", b2 + "");
        //交易账户
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();

        //ACCTID	账号	C..35	Y	交易账号
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTID", acnt.getAccNo());
        //DSCNTBRHBANKNO	贴现行行号	C..12	Y
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNTBRHBANKNO", info.getPayeeBankCnaps());
        //SETTLEMODE	交易匹配方式	C4	Y	ST01 ST02 ST03
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEMODE", "ST02");
        //CLEARTYPE	资金划拨途径	C4	Y	CT01 CT02
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CLEARTYPE", "CT01");
        //SETTLEACCTNAME	承兑行账户名称	C..100	N
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEACCTNAME", info.getAcceptorAccName());
        //SETTLEACCTID	承兑行账号	C..35	N
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEACCTID", info.getAcceptorAccNo());
        //SETTLEBANKNO	承兑行行号	C..12	N
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "SETTLEBANKNO", info.getAcceptorBankCnaps());
        //DRAFTTYPE	票据种类	C..3	Y	AC01 电子银行承兑汇票 AC02 纸质银行承兑汇票 AC03 电子商业承兑汇票 AC04 纸质商业承兑汇票
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DRAFTTYPE", info.getDraftType());
        //DSCNTPROTYPE	贴现方案类型	C4	Y	1 公开方案
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DSCNTPROTYPE", "1");
        // Same mode check as in packOnline, but written with the tags PAYINTRMODE and
        // BUYERPAYINTRCNTNO.
        String discountType = info.getDiscountType();
        if (StringUtils.isEmpty(discountType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("付息方式获取失败", "ReceivableDiscountNoteImpl_12", "ebg-note-banks-cib-dc"));
        }
        if ("2".equals(discountType)) {
            //付息方式2：买方付息，需传合同号
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRMODE", "02");
            //BUYERPAYINTRCNTNO	C..30
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BUYERPAYINTRCNTNO", info.getContractNo());
        } else if ("1".equals(discountType)) {
            //付息方式1
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRMODE", "01");
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取付息方式异常，付息方式：%s", "ReceivableDiscountNoteImpl_4", "ebg-note-banks-cib-dc"), discountType));
        }
        // An empty explanation is rejected here before any note is looked up; packOnline has no
        // such check.
        if (StringUtils.isEmpty(info.getExplanation())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要不能为空。", "ReceivableDiscountNoteImpl_5", "ebg-note-banks-cib-dc"));
        }
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "USEAGE", info.getExplanation());

        int count = 0;
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // As in packOnline, the lookup is made with the first note rather than the loop's
            // note, and a null result aborts the build.
            NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(info, "BC08");
            if (infoChecked == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，当前票据无法贴现，请核实票据状态", "ReceivableDiscountNoteImpl_13", "ebg-note-banks-cib-dc"));
            }
            noteReceivableInfo.setReserved1(TRNUID);
            count++;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(RQBODY_CONTENT, "INDEX", count + "");
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTNO", noteReceivableInfo.getBillNo());
            // Missing Reserved4 on the queried details aborts with the bill number, before
            // DRAFTRANGE is derived from those details.
            if (StringUtils.isEmpty(infoChecked.getReserved4())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("可操作票据查询报错，%s无法贴现，请核实票据状态", "ReceivableDiscountNoteImpl_14", "ebg-note-banks-cib-dc"), infoChecked.getBillNo()));
            }
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(infoChecked));
            // DRAFTAMT comes from getDraftAmount and DSCNTDRAFTAMT from getAmount, both written
            // through string concatenation.
            JDomUtils.addChild(RQBODY_CONTENT, "DRAFTAMT", noteReceivableInfo.getDraftAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "DSCNTDRAFTAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "DUEDATE", LocalDateUtil.formatDate(noteReceivableInfo.getDueDate()));
        }
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }


    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        // The first entry's draft type later decides which response element is read.
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        Element root = CIB_DC_Parser.parseString2Root(rsp);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // A non-"0" header code marks every note UNKNOWN rather than FAIL, and returns before the
        // transaction STATUS is read.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBDISCNTTRNRS = null;
        // Mirrors the test in pack so that the response element read matches the message that was
        // sent. If the element is absent, getChild returns null and the STATUS lookup below fails.
        if (BankBusinessConfig.isOnlinDiscount() && "AC01".equals(info.getDraftType())) {
            EBDISCNTTRNRS = eb1.getChild("XETDISCNTTRNRS");
        } else {
            EBDISCNTTRNRS = eb1.getChild("NEWEBDISCNTTRNRS");
        }
        Element STATUS = EBDISCNTTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);

        // Code "0" sets every note to SUBMITED with an empty code and the bank's message. Any
        // other code marks them FAIL with the bank's code and message.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, "", MESSAGE);
        }
        return receivableInfos;
    }

    /**
     * Parses the text as a double and cuts it, rather than rounding, to two decimals; for example
     * "3.456" gives "3.45". A NumberFormatException is rethrown as a service exception that names
     * the input.
     */
    public static String formatToTwoDecimalPlaces(String numberStr) {
        try {
            // 将字符串转换为double类型
            double number = Double.parseDouble(numberStr);
            DecimalFormat df = new DecimalFormat("#.00");
            // DOWN truncates toward zero for negatives as well, so "-2.789" gives "-2.78".
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(number);
        } catch (NumberFormatException e) {
            throw EBExceiptionUtil.serviceException("Invalid number format: " + numberStr);
        }
    }
}
