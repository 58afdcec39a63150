/*
 * Polls the bank for the outcome of a note drawing in one of two modes, chosen by whether the note
 * already has an application serial number (rqstserialno). Without one, pack sends a list query
 * for the drawer account on the booking date. parse then looks for the CONTENT entry whose SRVRID
 * equals the note's obssid and stores its APPLYCODE, so later calls take the detail branch. With
 * one, pack sends a detail query, and parse matches each CONTENT entry by INDEX against the note's
 * bank serial number and sets state from the bill status and the application status. Page tags
 * take the form "page_flag" and start at "1_Y"; getNextPageTag advances the page, and isLastPage
 * stops once the flag is "N".
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.confirm;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @description 出票结果同步
 */
public class QueryConfirmNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ConfirmNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first note is read; getBatchSize returns 1 for this query.
        NotePayableInfo info = notePayableInfos.get(0);

        //如果申请流水号为空，则调用在线融资出票同步-查询申请列表接口QUERYDRAWFINLISTTRNRQ

        if(StringUtils.isEmpty(info.getRqstserialno())) {

            logger.info("******在线融资出票同步-查询申请列表");

            String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

            //获取xml头
            Element cms = CIB_DC_Packer.buildHeadMessage();
            Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
            Element QUERYDRAWFINDTLTRNRQ = JDomUtils.addChild(msgsv, "QUERYDRAWFINLISTTRNRQ");

            JDomUtils.addChild(QUERYDRAWFINDTLTRNRQ, "TRNUID", TRNUID);
            // pageTag must contain an underscore. For example, "3_Y" yields page "3"; without an
            // underscore, indexOf returns -1 and substring throws.
            String pageNo = pageTag.substring(0, pageTag.indexOf("_"));
            Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(QUERYDRAWFINDTLTRNRQ, "RQBODY", "PAGE", pageNo);

            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "OPERATEFLAG", "1");
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "BIZCODE", "301");
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());//出票人账号
            // Both the start and end application dates are the booking date, so the list covers
            // that single day; getBookingDate must not be null, or format cannot be called.
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "STAPPLYDATE", info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//日期
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ENDAPPLYDATE", info.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//日期

            String encoding = RequestContextUtils.getCharset();
            String str = JDomUtils.root2String(cms, encoding);
            return str;
        }

        logger.info("********在线融资出票申请同步-融资申请详情查询");

        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        //获取xml头
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element QUERYDRAWFINDTLTRNRQ = JDomUtils.addChild(msgsv, "QUERYDRAWFINDTLTRNRQ");

        JDomUtils.addChild(QUERYDRAWFINDTLTRNRQ, "TRNUID", TRNUID);

        //翻页标志
        String pageNo = pageTag.substring(0, pageTag.indexOf("_"));
        // The page number from the tag is sent as the PAGE attribute of RQBODY, the same way as in
        // the list request.
        Element body = JDomUtils.addChildAttribute(QUERYDRAWFINDTLTRNRQ, "RQBODY", "PAGE", pageNo);
        JDomUtils.addChild(body, "VERSION", "2.0");//本交易版本号为2.0
        JDomUtils.addChild(body, "OPERATEFLAG", "1");//默认值为1，表示查询
        JDomUtils.addChild(body, "APPLYCODE", info.getRqstserialno());//申请编号
        // SRVRID is sent from rspserialno, which the list branch of parse filled with the note's
        // obssid on a match.
        JDomUtils.addChild(body, "SRVRID", info.getRspserialno());//网银跟踪号

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);

        if(StringUtils.isEmpty(notePayableInfo.getRqstserialno())) {
            //根据返回的响应报文来确定是否是成功的
            Element root = CIB_DC_Parser.parseString2Root(responseStr);
            Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
            Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("QUERYDRAWFINLISTTRNRS");
            Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
            String code = JDomUtils.getChildText(STATUS, "CODE");
            String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
            // A non-zero code whose MESSAGE contains the localised no-data text returns the notes
            // unchanged. Any other non-zero code throws a service exception, which stops this
            // poll.
            if (!"0".equals(code)) {
                //查询无数据时不报错
                if (!StringUtils.isEmpty(MESSAGE) && MESSAGE.contains(ResManager.loadKDString("查询无数据", "QueryConfirmNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]))) {
                    logger.info("未查询到数据：" + MESSAGE);
                    return notePayableInfos;
                }
                else{
                    throw EBExceiptionUtil.serviceException(MESSAGE);
                }
            }


            //如果成功解析下面的数据

            Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
            //都为空不继续了
            if(RSBODY==null) {
                // With no RSBODY there is nothing to match, so the notes come back unchanged and
                // the next poll repeats the list query.
                return notePayableInfos;
            }

            //网银跟踪号，用于匹配申请列表
            String srvrID = notePayableInfo.getObssid();
            logger.info("网银跟踪号：" + srvrID);

            //校验srvrID获取对应的RSBODY中的APPLYCODE（申请编号)
            List<Element> contentList = RSBODY.getChildren("CONTENT");
            // Entries are scanned in order, and the first one whose SRVRID equals obssid is used.
            // For example, with entries carrying SRVRID A and B and an obssid of B, the second
            // entry's APPLYCODE is stored. If nothing matches, the note keeps an empty
            // rqstserialno.
            for (int i = 0; i < contentList.size(); i++) {
                Element rs = contentList.get(i);
                String applyCode = rs.getChildText("APPLYCODE");

                //判断接口返回的网银跟踪号是否等于本地的网银跟踪号，有的话设置下申请编号
                if(!rs.getChildText("SRVRID").equals(srvrID)) {
                    continue;
                }

                logger.info("匹配成功");
                // These two values are what the detail request later sends as SRVRID and
                // APPLYCODE.
                notePayableInfo.setRspserialno(srvrID);
                notePayableInfo.setRqstserialno(applyCode);

                // The state is set to SUBMITED with code "ok", which keeps the note in progress
                // rather than final, so the detail query still runs.
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, "ok", ResManager.loadKDString("融资列表查询成功，将进行详情查询。", "QueryConfirmNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]));
                return notePayableInfos;
            }


            return notePayableInfos;
        }

        //根据返回的响应报文来确定是否是成功的
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("QUERYDRAWFINDTLTRNRS");

        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            // Unlike the list branch, the detail branch has no no-data exception: any non-zero
            // code throws.
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }

        //如果成功解析下面的数据
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");

        //申请流水号状态
        String applyStatus = JDomUtils.getChildText(RSBODY, "APPLYSTATUS");
        //交易驳回原因
        String returnReason = JDomUtils.getChildText(RSBODY, "RETURNREASON");
        //驳回状态
        String applyStatusName = JDomUtils.getChildText(RSBODY, "APPLYSTATUSNAME");

        // Each CONTENT element describes one bill, with its BILLCODE, BILLSTATUS and INDEX.
        List<Element> contentList = RSBODY.getChildren("CONTENT");
        logger.info("******contentList大小：" + contentList.size());
        //新增的时根据返回报文中的序号对应主键值
        Map<String, NotePayableInfo> notePayableInfoMap = new HashMap<>(10);

        // The map holds only this note, keyed by its bank serial number. A CONTENT entry whose
        // INDEX differs is skipped; for example, bank serial "1" matches only INDEX "1".
        notePayableInfoMap.put(notePayableInfo.getBankSerialNo(), notePayableInfo);

        logger.info("主键值：" + notePayableInfo.getBankSerialNo());
        for (Element content : contentList) {
            String billCode = content.getChildText("BILLCODE");
            String billStatus = content.getChildText("BILLSTATUS");
            String indx = content.getChildText("INDEX");


            logger.info("******在线融资出票同步-融资申请详情查询:序号：" + indx);

            NotePayableInfo info = notePayableInfoMap.get(indx);
            if (info == null) {
                continue;
            }
            //设置票号
            info.setBillNo(billCode);
            logger.info("******在线融资出票同步-融资申请详情查询:票据号：" + billCode + ",状态：" + billStatus);

            //申请流水号状态(TH退回 FIN融资  YT已通知 PRIV私钥 YF已通知)
            //根据申请状态判断整体状态，最终以票据状态为准
            PaymentState noteState = null;
            // YT and YF map to SUBMITED and TH maps to UNKNOWN. Any other application status
            // leaves noteState null, and then only the bill status decides the state.
            if ("YT".equals(applyStatus) || "YF".equals(applyStatus)) {
                noteState = PaymentState.SUBMITED;
            }
            if ("TH".equals(applyStatus)) {
                noteState = PaymentState.UNKNOWN;
            }

            //在看单张票据的状态，以票据的状态为准
            info.setNoteStatus(billStatus);

            //作废
            if ("000002".equals(billStatus)) {
                // Bill codes 000002, 010004, 020006, 030006 and 100006 give SUCCESS. Codes 020001,
                // 030001 and 100001, and any unlisted code, give SUBMITED, each with its localised
                // message.
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("票据已作废", "QueryConfirmNotePayableImpl_2", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //已登记
            else if ("010004".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("出票已登记", "QueryConfirmNotePayableImpl_3", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //提示承兑待签收
            else if ("020001".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("提示承兑待签收", "QueryConfirmNotePayableImpl_4", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //提示承兑已签收
            else if ("020006".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("提示承兑已签收", "QueryConfirmNotePayableImpl_5", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //提示收票待签收
            else if ("030001".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("提示收票待签收", "QueryConfirmNotePayableImpl_6", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //提示收票已签收
            else if ("030006".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("提示收票已签收", "QueryConfirmNotePayableImpl_7", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //背书待签收
            else if ("100001".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("背书待签收", "QueryConfirmNotePayableImpl_8", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //背书已签收
            else if ("100006".equals(billStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("背书已签收", "QueryConfirmNotePayableImpl_9", "ebg-note-banks-cib-dc", new Object[0]));
            }
            //其他的
            else
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, billStatus, ResManager.loadKDString("银行处理中", "QueryConfirmNotePayableImpl_10", "ebg-note-banks-cib-dc", new Object[0]));

            //设置银行的状态描述 如果银行申请处于拒绝，则加上拒绝原因
            StringBuilder sb = new StringBuilder(info.getBankMsg());
            if(noteState!=null){
                // The application-level state overrides the bill-derived status unless that status
                // is SUCCESS. For example, TH with bill 020001 ends UNKNOWN, while TH with bill
                // 010004 stays SUCCESS.
                if (!Objects.equals(PaymentState.SUCCESS.getId(), info.getStatus())) {
                    info.setStatus(noteState.getId());
                }
                // APPLYSTATUSNAME and RETURNREASON are appended to the bank message, each after a
                // comma, only when present and only when noteState was set.
                sb.append(StringUtils.isEmpty(applyStatusName) ? "" : ("," + applyStatusName));
                sb.append(StringUtils.isEmpty(returnReason) ? "" : ("," + returnReason));
                info.setBankMsg(sb.toString());
            }

        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        // Querying one note at a time matches pack and parse, which both read only the first note.
        return 1;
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
        return ResManager.loadKDString("出票结果同步", "QueryConfirmNotePayableImpl_11", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returning false means this query class is not selected through match.
        return false;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        // The first tag asks for page 1, with the flag "Y" so that paging continues.
        return "1_Y";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        //根据当前的pageTag计算下一页
        int currentPage = Integer.parseInt(pageTag.substring(0, pageTag.indexOf("_"))) + 1;

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");

        //两个返回字段不一样
        Element eb = eb1.getChild("QUERYDRAWFINLISTTRNRS");
        // List and detail responses use different wrapper elements, so the list one is tried first
        // and the detail one is used as the fallback.
        if(eb==null)
            eb = eb1.getChild("QUERYDRAWFINDTLTRNRS");


        Element status = eb.getChild("STATUS");
        // A CODE of "6421" ends paging with an "N" flag.
        String iRetCode = status.getChildTextTrim("CODE");

        //未查询到数据
        if("6421".equals(iRetCode))
            return currentPage + "_N";

        //非全量拉取标志
        Element stmtrs = eb.getChild("RSBODY");
        // A MORE attribute of "Y" on RSBODY gives, for example, "2_Y". An absent RSBODY or any
        // other value gives "2_N".
        String more = stmtrs == null ? null : stmtrs.getAttributeValue("MORE");
        if ("Y".equals(more))
            return currentPage + "_Y";

        return currentPage + "_N";
    }

    //是否最后一页
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        int underlineIndex = pageTag.indexOf("_");//查找下划线的位置
        // Only the flag after the underscore matters: "2_N" is the last page and "2_Y" is not.
        return "N".equals(pageTag.substring(underlineIndex + 1));
    }
}
