/*
 * Builds XML status-query request messages for electronic notes from lists of payable or
 * receivable note records and returns them as strings. packQueryPay and
 * QueryNoteReceivableStatusPacker send an operation type, account, bill type, business code and
 * either a bill number or a date range through createMsg, which validates them and builds an
 * EBSTMTQUERYTRNRQ query. packQueryPay2 and QueryNoteReceivableStatusPacker2 build an
 * EBBATCHSTATUSTRNRQ batch-status query keyed only by the first record's account and client
 * request serial. Every builder starts from CIB_DC_Packer.buildHeadMessage(), adds a
 * SECURITIES_MSGSRQV1 subtree, serializes with the request-context charset and logs the result.
 * getStartAndEndDate separately derives a start/end date window for receivable records.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CIB_DC_Notepc_QueryPayPacker {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CIB_DC_Notepc_QueryPayPacker.class);

    /**
     * 组装应付票据状态同步报文
     *
     * @param notePayableInfos 应付票据
     * @param operationCode    业务类型
     * @return 请求报文
     */
    public static String packQueryPay(List<NotePayableInfo> notePayableInfos, String operationCode) {
        // Fixed to "01", so payable queries always ask about applied notes, never received ones.
        String operType = "01";// 01：已申请 02：已收票
        // Throws on an empty list; the first record alone supplies the account number and draft
        // type for the whole query.
        NotePayableInfo info = notePayableInfos.get(0);
        // 业务操作编码转换
        convertBusType(info.getOperationCode(), logger);
        String acctId = info.getDrawerAccNo(); // 客户帐号(电子票据账号)
        // 只有一张票时按票号查询
        String billCode = null;
        // A bill number is sent only for a single note; with several notes the query relies on the
        // date range instead.
        if (notePayableInfos.size() == 1) {
            billCode = info.getBillNo();
        }

        String stStart;
        String stEnd;
        Date dtStart = null; // 开始日期
        Date dtEnd = null; // 结束日期
        // Scans all records for the earliest and latest submit-success time, skipping records
        // without one; e.g. times on 3 May and 1 May give start 1 May and end 3 May.
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            LocalDateTime nowLocal = notePayableInfo.getSubmitSuccessTime();
            if (nowLocal == null) {
                logger.info("SubmitSuccessTime为null");
                continue;
            }

            // The LocalDateTime is read in the JVM's default time zone before formatting.
            Date date = Date.from(nowLocal.atZone(ZoneId.systemDefault()).toInstant());
            if (dtStart == null || dtStart.getTime() > date.getTime()) {
                dtStart = date;
            }
            if (dtEnd == null || dtEnd.getTime() < date.getTime()) {
                dtEnd = date;
            }
        }
        // If no record had a submit time both dates stay empty, and createMsg then throws unless a
        // single bill number was set.
        stStart = dtStart == null ? "" : DateTimeUtils.format(dtStart, "yyyy-MM-dd");
        stEnd = dtEnd == null ? "" : DateTimeUtils.format(dtEnd, "yyyy-MM-dd");

        // The business type sent is the operationCode argument, not the code stored on the record.
        Element cms = createMsg(operType, acctId, billCode, stStart, stEnd, operationCode, info.getDraftType());
        String charset = RequestContextUtils.getCharset();
        String msg  = JDomUtils.root2String(cms, charset); // 最终报文
        logger.info("应付票据状态同步报文：" + msg);
        return msg;
    }



    /**
     * 查询应收票据状态
     *
     * @param receivableInfos
     * @param operationCode
     * @param operType
     * @return
     */
    public static String QueryNoteReceivableStatusPacker(List<NoteReceivableInfo> receivableInfos, String operationCode,
                                                         String operType) {
        NoteReceivableInfo info = receivableInfos.get(0);
        String billCode = null;
        // 只有一张票时按票号查询
        if (receivableInfos.size() == 1) {
            billCode = info.getBillNo();
        }
        // 业务操作编码转换
        convertBusType(info.getOperationCode(), logger);
        // Only the first record's submit time is used, and it becomes both the start and end date,
        // so the window is one day.
        LocalDateTime nowLocal = info.getSubmitSuccessTime();

        String searchDate = nowLocal == null ? ""
                : DateTimeUtils.format(Date.from(nowLocal.atZone(ZoneId.systemDefault()).toInstant()), "yyyy-MM-dd");

        // Unlike the payable builder, the operation type here comes from the caller.
        Element cms = createMsg(operType, info.getDrawerAccNo(), billCode, searchDate, searchDate, operationCode,
                info.getDraftType());
        String charset = RequestContextUtils.getCharset();
        String msg  = JDomUtils.root2String(cms, charset); // 最终报文
        logger.info("应收票据状态同步报文：" + msg);
        return msg;
    }

    private static Element createMsg(String operType, String acctId, String billCode, String dtStart, String dtEnd,
                                     String businessType, String billType) {
        // Rejects the request with a service exception when operation type, account, business type
        // or bill type is null or empty.
        if (StringUtils.isEmpty(operType) || StringUtils.isEmpty(acctId) || StringUtils.isEmpty(businessType)
                || StringUtils.isEmpty(billType)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("票据状态同步请求参数有误：operType=%1$s，acctId=%2$s，businessType=%3$s，billType=%4$S。",
                            "CIB_DC_Notepc_QueryPayPacker_2", "ebg-note-banks-cib-dc", new Object[0]), operType, acctId,
                            businessType, billType));
        }
        // At least one search key is required: either a bill number or both dates; a bill number
        // with empty dates passes.
        if (StringUtils.isEmpty(billCode) && (StringUtils.isEmpty(dtStart) || StringUtils.isEmpty(dtEnd))) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("票据状态同步请求参数有误：billCode=%1$s，dtStart=%2$s，dtEnd=%3$s。",
                            "CIB_DC_Notepc_QueryPayPacker_3", "ebg-note-banks-cib-dc", new Object[0]), billCode, dtStart,
                            dtEnd));
        }
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBSTMTQUERYTRNRQ = JDomUtils.addChild(msgsv, "EBSTMTQUERYTRNRQ");
        // Request ID is today's date as yyyyMMdd followed by the value from
        // Sequence.gen16Sequence().
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence(); // 请求标识号
        JDomUtils.addChild(EBSTMTQUERYTRNRQ, "TRNUID", TRNUID);
        // The PAGE attribute is always "1", so only the first page of results is requested.
        Element EBSTMTQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBSTMTQUERYTRNRQ, "RQBODY", "PAGE", "1");
        JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "OPERTYPE", operType);// 01：已申请
        // 02：已收票
        JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "ACCTID", acctId);
        JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "BUSINESSTYPE", businessType);
        JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "BILLTYPE", billType);
        // BILLCODE is omitted entirely when empty, leaving the date range as the filter.
        if (!StringUtils.isEmpty(billCode)) {
            JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "BILLCODE", billCode);
        }
        // DTSTART and DTEND are always written, possibly as empty elements when a bill number is
        // given.
        JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "DTSTART", dtStart);
        JDomUtils.addChild(EBSTMTQUERYTRNRQ_RQBODY, "DTEND", dtEnd);
        return cms;
    }

    /**
     * 业务操作编码转换
     *
     * @param operationCode
     * @param logger
     * @return
     */
    private static String convertBusType(String operationCode, EBGLogger logger) {
        // Logs the incoming code, then looks it up in a fixed table; e.g. "02" yields "03", "17"
        // yields "98", and any code not listed yields null.
        logger.info("票据状态同步报文操作编码：" + operationCode);
        // The table is rebuilt as an anonymous HashMap subclass on every call.
        HashMap<String, String> busType = new HashMap<String, String>() {
            {
                put("02", "03");
                put("03", "05");
                put("10", "07");
                put("18", "15");
                put("20", "17");
                put("12", "09");
                put("17", "98");
                put("25", "18");
                put("19", "16");
            }
        };
        return busType.get(operationCode);
    }

    public static String packQueryPay2(List<NotePayableInfo> notePayableInfos) {
        // Throws on an empty list; only the first record's account and request serial are sent,
        // whatever the list size.
        NotePayableInfo info = notePayableInfos.get(0);
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence(); // 请求标识号

        // 请求报文统头
        Element cms = CIB_DC_Packer.buildHeadMessage();
        // 批量状态查询报文体
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBATCHSTATUSTRNRQ = JDomUtils.addChild(msgsv, "EBBATCHSTATUSTRNRQ");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ, "TRNUID", TRNUID);// 请求标识号
        // Only page 1 is requested; the body holds just account and client request serial, with no
        // dates or bill number.
        Element EBBATCHSTATUSTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBATCHSTATUSTRNRQ, "RQBODY", "PAGE", "1");
        // 帐号
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        // 客户请求流水号
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "CLIENTREF", info.getRqstserialno());
        String charset = RequestContextUtils.getCharset();
        String msg  = JDomUtils.root2String(cms, charset); // 最终报文
        logger.info("应付票据状态同步报文：" + msg);
        return msg;
    }


    /**
     * 查询应收票据状态
     *
     * @param receivableInfos
     * @return
     */
    public static String QueryNoteReceivableStatusPacker2( List<NoteReceivableInfo> receivableInfos) {

        // Same batch-status layout as packQueryPay2, filled from the first receivable record only.
        NoteReceivableInfo info = receivableInfos.get(0);
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence(); // 请求标识号

        // 请求报文统头
        Element cms = CIB_DC_Packer.buildHeadMessage();
        // 批量状态查询报文体
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBATCHSTATUSTRNRQ = JDomUtils.addChild(msgsv, "EBBATCHSTATUSTRNRQ");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ, "TRNUID", TRNUID);// 请求标识号
        Element EBBATCHSTATUSTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBATCHSTATUSTRNRQ, "RQBODY", "PAGE", "1");
        // 帐号
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        // 客户请求流水号
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "CLIENTREF", info.getRqstserialno());
        String charset = RequestContextUtils.getCharset();
        String msg  = JDomUtils.root2String(cms, charset); // 最终报文
        logger.info("应付票据状态同步报文：" + msg);
        return msg;
    }
    /**
     * Operation codes treated as receipt-type business; with operType "02" they switch the start
     * date to the business date.
     */
    private static final String[] billTypes = {"03", "05", "07", "16", "17", "18"}; // 收票操作业务

    /**
     * 获取操作日期区间
     *
     * @param operationCode
     * @param operType
     * @param receivableInfos
     * @return
     */
    private static Map<String, String> getStartAndEndDate(String operationCode, String operType,
                                                          List<NoteReceivableInfo> receivableInfos) {
        // Result map always holds keys "stStart" and "stEnd" as yyyy-MM-dd strings, or empty
        // strings when no record produced a date.
        Map<String, String> map = new HashMap<>();
        String stStart;
        String stEnd;
        Date dtStart = null; // 开始日期
        Date dtEnd = null; // 结束日期
        // 已收票的收票类业务，开始日期取业务时间
        boolean isExist = Arrays.asList(billTypes).contains(operationCode) && "02".equals(operType);
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            LocalDateTime nowLocal = noteReceivableInfo.getSubmitSuccessTime();
            Date submitSuccessTime = nowLocal == null ? null
                    : Date.from(nowLocal.atZone(ZoneId.systemDefault()).toInstant());
            // The fallback date is the first record's due date on every iteration, taken as
            // midnight at UTC+8.
            LocalDate issue = receivableInfos.get(0).getDueDate();
            Date IssueDate = Date.from(issue.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());

            Date appDate = null;
            try {
                if (isExist) {
                    // The business date is read from Common.appDateMap by bill number and, when
                    // absent, fetched through Common.findAppDate.
                    String appDateStr = Common.appDateMap.get(noteReceivableInfo.getBillNo()); // 业务时间
                    if (appDateStr == null) {
                        appDateStr = Common.findAppDate(noteReceivableInfo.getBillNo());
                    }
                    // When no business date is found the due date from the first record is used;
                    // the string is parsed as yyyy-MM-dd.
                    appDate = appDateStr == null ? IssueDate : DateTimeUtils.parseDate(appDateStr, "yyyy-MM-dd");
                    logger.info("签收操作-获取开始和截止时间：业务时间" + appDateStr + ",出票时间：" + noteReceivableInfo.getIssueDate()
                            + "，取值" + appDate);
                }
                // Start candidate is the business date for receipt-type queries, otherwise the
                // submit time; the end is always the submit time, e.g. business date 1 May and
                // submit 5 May give 1 May to 5 May.
                Date date = isExist ? appDate : submitSuccessTime;
                // A record without a submit time is skipped even when it has a business date,
                // because the end date needs it.
                if (date == null || submitSuccessTime == null) {
                    continue;
                }
                if (dtStart == null || dtStart.getTime() > date.getTime()) {
                    dtStart = date;
                }
                if (dtEnd == null || dtEnd.getTime() < submitSuccessTime.getTime()) {
                    dtEnd = submitSuccessTime;
                }
            } catch (ParseException e) {
                // A business date that fails to parse is logged and that record is left out of the
                // window; the loop continues.
                logger.info("获取开始和截止时间异常：" + e.getMessage());
            }
        }
        // Formats the earliest start and latest end found across all records; both stay empty if
        // every record was skipped.
        stStart = dtStart == null ? "" : DateTimeUtils.format(dtStart, "yyyy-MM-dd");// 开始日期
        stEnd = dtEnd == null ? "" : DateTimeUtils.format(dtEnd, "yyyy-MM-dd"); // 结束日期
        map.put("stStart", stStart);
        map.put("stEnd", stEnd);
        return map;
    }
}
