/*
 * Static helpers that turn bank replies into framework values. decodeRsp strips the key=value
 * wrapper around a Base64 reply and returns the decoded text. The two header parsers copy a return
 * code and message into a new BankResponse. The two time helpers rebuild a Date from a
 * dash-and-dot timestamp. The methods share no state and can be called in any order, and parse or
 * decode failures surface as EBServiceException.
 */
package kd.ebg.note.banks.ceb.dc.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 通用解析静态方法
 */
public class Parser {

    /**
     * Zero with a scale of two, so it compares and prints like an amount with two decimal places.
     */
    public static final BigDecimal ZERO = new BigDecimal("0.00");

    public static BankResponse parseHeader(Element pub) {
        BankResponse rsp = new BankResponse();
        String retCode = pub.getChildTextTrim("RetCode");
        String retMsg = pub.getChildTextTrim("RetMsg");
        String errMsg = pub.getChildText("ErrMsg");
        rsp.setResponseCode(retCode);
        // The message joins RetMsg and ErrMsg with no separator, and ErrMsg is read untrimmed,
        // unlike the other two fields.
        rsp.setResponseMessage(retMsg + errMsg);
        return rsp;
    }

    public static Date parseICBCTransTime(String timeStampStr) throws EBServiceException {
        try {
            // Only the time of day survives from the timestamp, so a value ending in -13.05.09
            // gives the time string 130509. Its date part is replaced by today's date, taken from
            // the system clock below.
            Date timeStamp = DateTimeUtils.parseDate(timeStampStr, "yyyy-MM-dd-HH.mm.ss");
            String timeStr = DateTimeUtils.format(timeStamp, "HHmmss");
            String dateStr = DateTimeUtils.format(new Date(), "yyyyMMdd");
            return DateUtil.String2Date(dateStr + timeStr);
        } catch (ParseException e) {
            throw new EBServiceException(e);
        }
    }

    public static Date convertICBCTransTime(String dateStr, String timeStampStr) throws EBServiceException {
        try {
            Date timeStamp = DateTimeUtils.parseDate(timeStampStr, "yyyy-MM-dd-HH.mm.ss");
            String timeStr = DateTimeUtils.format(timeStamp, "HHmmss");
            // The caller's dateStr goes in front of the six HHmmss digits, so it must already be
            // in the date layout that DateUtil.String2Date reads ahead of the time.
            return DateUtil.String2Date(dateStr + timeStr);
        } catch (ParseException e) {
            throw new EBServiceException(e);
        }
    }

    public static String decodeRsp(String content, boolean logContent) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance();
        if (StringUtils.isEmpty(content)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应内容为空。", "Parser_0", "ebg-note-banks-ceb-dc", new Object[0]));
        }
        //解析报文字符串：reqData=<Base64>或者errorCode=...
        int sep = content.indexOf("=");
        // A reply with no equals sign cannot be split into a key and a value, so it is rejected.
        if (sep == -1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解码失败，银行响应格式错误，不含“=”。", "Parser_1", "ebg-note-banks-ceb-dc", new Object[0]));
        }
        // The split happens at the first equals sign only, so padding equals signs at the end of
        // the Base64 part stay in the value.
        String temp = content.substring(0, sep);
        String result = content.substring(sep + 1);

        if ("reqData".equals(temp)) {// Base64编码的报文
            // reqData carries the Base64 payload, and the decoded text is logged at info level and
            // then returned.
            String reqData = Base64.decodeToString(result);
            logger.info("银行响应解码后得到明文是: \n" + reqData);
            return reqData;
        } else if ("errorCode".equals(temp)) {// 银行返回错误
            // An errorCode reply becomes an exception whose message embeds the whole raw reply,
            // key included.
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("银行响应内容错误%s。", "Parser_4", "ebg-note-banks-ceb-dc", new Object[0]), content));
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解码失败，银行响应内容错误：银行返回的密文中不含reqData。",
                    "Parser_3", "ebg-note-banks-ceb-dc", new Object[0]));
        }
    }

    public static BankResponse parseNoteHeader(Element root) throws EBServiceException {
        BankResponse rsp = new BankResponse();
        Namespace ns = root.getNamespace();
        // ReturnCode and ReturnMsg are read from TransContent when that child exists and from the
        // root otherwise, in both cases with the root's namespace.
        Element transContent = JDomUtils.getChildElement(root, "TransContent", ns);
        if (transContent == null) {
            rsp.setResponseCode(JDomUtils.getChildText(root, "ReturnCode", ns));
            rsp.setResponseMessage(JDomUtils.getChildText(root, "ReturnMsg", ns));
        } else {
            rsp.setResponseCode(JDomUtils.getChildText(transContent, "ReturnCode", ns));
            rsp.setResponseMessage(JDomUtils.getChildText(transContent, "ReturnMsg", ns));
        }
        return rsp;
    }
}
