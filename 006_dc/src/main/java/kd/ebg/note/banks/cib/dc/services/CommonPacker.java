/*
 * Builds XML query messages for three bank note lookups: endorsement info, operable notes, and the
 * newer cancellable-business query. It sends each one through SendMsg and, for the two SEQ
 * lookups, turns the reply into a flat map keyed by bill number joined with a field name. Each get
 * method packs a request from a NoteReceivableInfo, logs it, sends it and logs the raw reply. The
 * SEQ lookups then parse the reply and pick out only the entries for info's own bill number.
 * Packing writes the generated transaction serial back into info: reserved1 for the new query and
 * rqstserialno for the others. Callers that need that serial must read it after packing. An
 * unsupported operation code stops packing with a service exception before anything is sent.
 */
package kd.ebg.note.banks.cib.dc.services;

import com.google.common.collect.Maps;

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
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Holds only static methods and one shared logger, with no per-call state, so each request is
 * built from the info passed in.
 */
public class CommonPacker {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CommonPacker.class);

    //查询票据背书信息
    public static String getEndOrseInfo(NoteReceivableInfo info) throws Exception {
        //组装报文
        logger.info("查询背书信息的票据号:" + info.getBillNo());
        // Packing also overwrites info's rqstserialno with a fresh serial, so info is changed even
        // if sending fails.
        String packerStr = packEndOrse(info);
        logger.info("查询背书信息票据报文:" + packerStr);
        //和兴业进行通讯
        String rsq = new SendMsg().sendAndRecvMsg(packerStr);
        logger.info("背书信息票据返回内容:" + rsq);
        // The reply is returned as raw text, so callers must parse the endorsement result
        // themselves.
        return rsq;
    }

    public static Map<String, String> getSeqInfo(NoteReceivableInfo info) throws Exception {
        logger.info("查询可操作票据报文的票据号:" + info.getBillNo());
        String packerStr = packOperable(info);
        logger.info("查询可操作票据报文:" + packerStr);
        String rsq = new SendMsg().sendAndRecvMsg(packerStr);
        logger.info("可操作票据返回内容:" + rsq);
        Map<String, String> result = new HashMap<>();
        Map<String, String> map = parserOperable(rsq);
        // The parsed map is keyed by bill number plus field name, so bill "A1" is read as "A1SEQ",
        // "A1BIZFLAG" and "A1APPDATE". If the reply had no row for this bill, the three values are
        // null rather than raising an error.
        result.put("SEQ", map.get(info.getBillNo() + "SEQ"));
        result.put("BIZFLAG", map.get(info.getBillNo() + "BIZFLAG"));
        result.put("APPDATE", map.get(info.getBillNo() + "APPDATE"));
        return result;
    }

    // 新接口查询票据SEQ
    public static Map<String, String> getSeqInfoNew(NoteReceivableInfo info) throws Exception {
        logger.info("查询可操作票据报文的票据号:" + info.getBillNo());
        String packerStr = packOperableNew(info);
        logger.info("查询可操作票据报文:" + packerStr);
        String rsq = new SendMsg().sendAndRecvMsg(packerStr);
        logger.info("可操作票据返回内容:" + rsq);
        Map<String, String> result = new HashMap<>();
        Map<String, String> map = parserOperableNew(rsq);
        // Works like getSeqInfo but uses the cancellable-business query. It also returns the bill
        // range from DRAFTRANGE under fixSubBillRng, so callers can act on a sub-range of the
        // note.
        result.put("SEQ", map.get(info.getBillNo() + "SEQ"));
        result.put("BIZFLAG", map.get(info.getBillNo() + "BIZFLAG"));
        result.put("APPDATE", map.get(info.getBillNo() + "APPDATE"));
        result.put("fixSubBillRng", map.get(info.getBillNo() + "fixSubBillRng"));
        return result;
    }

    /**
     * The serial is today's date as yyyyMMdd followed by Sequence.gen14Sequence(), and it is
     * stored in reserved1 before the operation code is checked. A rejected code therefore still
     * leaves a new serial in info.
     */
    public static String packOperableNew(NoteReceivableInfo info) {
        //生成交易流水
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        // 存储该值
        info.setReserved1(TRNUID);
        //操作码
        String operationCode = info.getOperationCode();
        // Maps operation codes to new business types: 02→BC02, 03→BC03, 10→BC07, 18→BC11, 19→BC12,
        // 20→BC13, 11→BC08. Code "25" is accepted by packOperable but not here. Any other value,
        // including null, falls to the exception.
        String BUSINESSTYPE = "";//业务类型
        if ("02".equals(operationCode)) {
            //背书
            BUSINESSTYPE = "BC02";
        } else if ("03".equals(operationCode)) {
            //质押
            BUSINESSTYPE = "BC03";
        } else if ("10".equals(operationCode)) {
            //托收
            BUSINESSTYPE = "BC07";
        } else if ("18".equals(operationCode)) {
            //提示付款
            BUSINESSTYPE = "BC11";
        } else if ("19".equals(operationCode)) {
            //提示承兑
            BUSINESSTYPE = "BC12";
        } else if ("20".equals(operationCode)) {
            //拒绝付款
            BUSINESSTYPE = "BC13";
        } else if ("11".equals(operationCode)) {
            //撤消托收
            BUSINESSTYPE = "BC08";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s。", "CommonPacker_1",
                    "ebg-note-banks-cib-dc", new Object[0]), operationCode));
        }

        // The head element from CIB_DC_Packer is the document root, and the query sits under
        // SECURITIES_MSGSRQV1 → RDYCANCELQUERYTRNRQ.
        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        //可撤销业务查询交易信息
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "RDYCANCELQUERYTRNRQ");

        //交易流水号
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);

        //交易信息明细
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChildAttribute(EBRECEDETRNRQ, "RQBODY", "PAGE", "1");
        // Only page 1 with up to 100 rows is requested and no further pages are fetched, so the
        // bill must appear in those rows for the lookup to find it.
        EBRECEDETRNRQ_RQBODY.setAttribute("SIZE", "100");

        //业务类型
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "RDYCANCELBIZTYPE", BUSINESSTYPE);

        // 电票票据号码
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "DRAFTNO", info.getBillNo());

        // 电票票区间
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(info));

        //出票人账号
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        // The XML is serialized with the request context charset so the text matches the encoding
        // used for sending.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    //解析返回的seq信息
    public static Map<String, String> parserOperableNew(String rsq) {
        // Each getChild below returns null when an element is absent, so a reply missing
        // SECURITIES_MSGSRSV1, RDYCANCELQUERYTRNRS, STATUS or RSBODY ends in a
        // NullPointerException.
        Element root = CIB_DC_Parser.parseString2Root(rsq);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("RDYCANCELQUERYTRNRS");

        //状态
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // Any CODE other than "0", including a missing one, raises a service exception carrying
        // the bank's MESSAGE text.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        List contentList = RSBODY.getChildren("CONTENT");
        Element rs = null;
        String billCode = null;
        int size = contentList.size();
        // Each row yields three entries, hence the size*3 capacity. Rows with the same DRAFTNO
        // overwrite each other, so the last one wins.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(size * 3);
        for (int i = 0; i < size; i++) {
            rs = (Element) contentList.get(i);
            // 电票票据号码
            billCode = rs.getChildText("DRAFTNO");
            // RDYCANCELBIZNO is stored under the "SEQ" suffix so callers read it with the same key
            // as the older query. A row with DRAFTNO "A1" gives "A1SEQ", "A1fixSubBillRng" and
            // "A1APPDATE". A row without DRAFTNO gives keys starting with "null".
            map.put(billCode + "SEQ", rs.getChildText("RDYCANCELBIZNO"));
            // 电票票区间
            map.put(billCode + "fixSubBillRng", rs.getChildText("DRAFTRANGE"));
            // 申请时间
            map.put(billCode + "APPDATE", rs.getChildText("REQDATE"));
        }
        return map;
    }

    /**
     * The serial here uses Sequence.gen16Sequence() after the yyyyMMdd date and is stored in
     * rqstserialno. It is set before the operation code is validated.
     */
    public static String packOperable(NoteReceivableInfo info) {
        //生成交易流水
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        // 存储该值
        info.setRqstserialno(TRNUID);
        //操作码
        String operationCode = info.getOperationCode();
        String BUSINESSTYPE = "";//业务类型
        // Maps operation codes to old business types: 02→22, 03→23, 10→24, 18→33, 19→34, 20→35,
        // 25→36, 11→25. Any other value, including null, throws.
        if ("02".equals(operationCode)) {
            //背书
            BUSINESSTYPE = "22";
        } else if ("03".equals(operationCode)) {
            //质押
            BUSINESSTYPE = "23";
        } else if ("10".equals(operationCode)) {
            //托收 全票
            BUSINESSTYPE = "24";
        } else if ("18".equals(operationCode)) {
            //提示付款 全票
            BUSINESSTYPE = "33";
        } else if ("19".equals(operationCode)) {
            //提示承兑 全票
            BUSINESSTYPE = "34";
        } else if ("20".equals(operationCode)) {
            //拒绝付款 全票
            BUSINESSTYPE = "35";
        } else if ("25".equals(operationCode)) {
            //贴现
            BUSINESSTYPE = "36";
        } else if ("11".equals(operationCode)) {
            //撤消托收
            BUSINESSTYPE = "25";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s。", "CommonPacker_1",
                    "ebg-note-banks-cib-dc", new Object[0]), operationCode));
        }

        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        //可操作票据查询交易信息
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "EBOPRNQUERYTRNRQ");

        //交易流水号
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);

        //交易信息明细
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChildAttribute(EBRECEDETRNRQ, "RQBODY", "PAGE", "1");
        // As in the new query, only the first page of up to 100 rows is asked for.
        EBRECEDETRNRQ_RQBODY.setAttribute("SIZE", "100");

        //业务类型
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "BUSINESSTYPE", BUSINESSTYPE);

        // BILLCODE is sent only for a non-empty bill number, so a blank one sends the query with
        // no bill filter.
        if (!StringUtils.isEmpty(info.getBillNo())) {
            JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "BILLCODE", info.getBillNo());
        }

        //出票人账号
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        //票据类型
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "BILLTYPE", info.getDraftType());

        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    //解析返回的seq信息
    public static Map<String, String> parserOperable(String rsq) {
        // Reads EBOPRNQUERYTRNRS and fails in the same way as parserOperableNew on missing
        // elements or a CODE other than "0".
        Element root = CIB_DC_Parser.parseString2Root(rsq);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("EBOPRNQUERYTRNRS");

        //状态
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        List contentList = RSBODY.getChildren("CONTENT");
        Element rs = null;
        String billCode = null;
        int size = contentList.size();
        // Three entries are stored per row against a size*4 initial capacity. A later row with the
        // same BILLCODE replaces the earlier values.
        Map<String, String> map = new HashMap<>(size * 4);
        for (int i = 0; i < size; i++) {
            rs = (Element) contentList.get(i);
            // Keys are BILLCODE plus "SEQ", "BIZFLAG" or "APPDATE". For example, "B7" gives
            // "B7SEQ", which getSeqInfo then looks up.
            billCode = rs.getChildText("BILLCODE");
            map.put(billCode + "SEQ", rs.getChildText("SEQ"));
            map.put(billCode + "BIZFLAG", rs.getChildText("BIZFLAG"));
            map.put(billCode + "APPDATE", rs.getChildText("APPDATE"));
        }
        return map;
    }

    /**
     * No operation code is checked and no SIZE attribute is set, so the request carries only
     * PAGE=1. The serial goes into rqstserialno as in packOperable.
     */
    public static String packEndOrse(NoteReceivableInfo info) {
        //生成交易流水
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        // 存储该值
        info.setRqstserialno(TRNUID);

        Element cms = CIB_DC_Packer.buildHeadMessage();

        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        //背书信息查询交易信息
        Element EBBACKQUERYTRNRQ = JDomUtils.addChild(msgsv, "EBBACKQUERYTRNRQ");

        //交易流水号
        JDomUtils.addChild(EBBACKQUERYTRNRQ, "TRNUID", TRNUID);

        //交易信息明细
        Element EBBACKQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBACKQUERYTRNRQ, "RQBODY", "PAGE", "1");

        // Unlike packOperable, the bill number is always added here.
        JDomUtils.addChild(EBBACKQUERYTRNRQ_RQBODY, "BILLCODE", info.getBillNo());

        //出票人账号
        JDomUtils.addChild(EBBACKQUERYTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }
}
