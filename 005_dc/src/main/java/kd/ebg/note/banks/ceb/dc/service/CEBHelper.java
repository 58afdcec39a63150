/*
 * Packs and parses first-generation electronic note messages for the CsiiProxy connection.
 * configFactory sets the URL and content type, and packHead builds the Transaction root. addRecord
 * and add append one ReqData per note, and toXml serializes the message in the request charset. On
 * the way back, parse reads the overall ReturnCode and matches each RespData to a note by
 * ClientPatchID. It then assigns a PaymentState through a StateSetter and copies returned fields
 * with payableFields or receivableFields.
 */
package kd.ebg.note.banks.ceb.dc.service;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.CebDcMetaDataImpl;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 光大银行直联（CsiiProxy）公共处理：交易的连接参数；一代电票报文的报文头、明细（每张票据一条 ReqData，
 * ClientPatchID 为票据的银行明细流水号，同步时按它查询）与应答解析。
 */
public class CEBHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CEBHelper.class);

    /** 交易成功 */
    public static final String SUCCESS = "0000";

    /** 业务处理结果查询（按 ClientPatchID） */
    public static final String QUERY_CODE = "b2e016104";

    /** 待签收、持有票据等列表每页笔数，页标志为起始笔号 */
    public static final int PAGE_SIZE = 20;

    /** 按银行结果设置一张票据的状态 */
    public interface StateSetter<T> {
        /**
         * Lets parse set state on payable or receivable infos alike without knowing their type.
         */
        void set(T info, PaymentState state, String bankStatus, String bankMsg);
    }

    /**
     * 配置交易的connect参数：POST 到 /ent/<交易码>.do，用户号与密码随 URL 传给 CsiiProxy
     */
    public static void configFactory(ConnectionFactory factory, String transCode) {
        // User id and password are read from bank parameters and URL-encoded into the query
        // string; Sigdata=1 is sent as a fixed value.
        factory.setUri("ent/" + transCode + ".do?usrID=" + url(CebDcMetaDataImpl.OPERATOR_ID)
                + "&userPassword=" + url(CebDcMetaDataImpl.USER_PD) + "&Sigdata=1");
        factory.setHttpHeader("Content-Type", "text/xml; charset=" + RequestContextUtils.getCharset());
    }

    private static String url(String key) {
        try {
            // A missing parameter is sent as an empty value rather than the text null; an unknown
            // charset name becomes an unchecked IllegalStateException.
            return URLEncoder.encode(StringUtils.isEmpty(param(key)) ? "" : param(key), RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String key) {
        return RequestContextUtils.getBankParameterValue(key);
    }

    /**
     * 一代电票请求：Transaction 下 SystemHead（网银客户号、企业编号）、TransHead（交易码、批次号、日期时间）和 TransContent
     */
    public static Element packHead(String transCode) {
        Element root = new Element("Transaction");
        Element system = JDomUtils.addChild(root, "SystemHead");
        JDomUtils.addChild(system, "Language", "zh_CN");
        JDomUtils.addChild(system, "Encodeing", RequestContextUtils.getCharset());
        JDomUtils.addChild(system, "CifNo", param(CebDcMetaDataImpl.CIF_NO));
        JDomUtils.addChild(system, "UserID", param(CebDcMetaDataImpl.USER_ID));
        Element head = JDomUtils.addChild(root, "TransHead");
        JDomUtils.addChild(head, "TransCode", transCode);
        // A new batch id is generated for every message packed.
        JDomUtils.addChild(head, "BatchID", Sequence.gen16Sequence());
        // The yyyy-MM-dd date loses its dashes to become yyyyMMdd, while JnlTime below always uses
        // the current clock even when a test date is configured.
        JDomUtils.addChild(head, "JnlDate", signDate().replace("-", ""));
        JDomUtils.addChild(head, "JnlTime", DateTimeUtils.format(new Date(), "HHmmss"));
        JDomUtils.addChild(root, "TransContent");
        return root;
    }

    /**
     * 申请日期：测试服务器日期非当前系统日期时取配置的测试环境时间（yyyy-MM-dd）
     */
    public static String signDate() {
        String testDate = param(CebDcMetaDataImpl.SIGNDATE4Test);
        // A non-empty configured value wins after trimming and is used as is; otherwise today's
        // system date in ISO form is returned.
        return StringUtils.isEmpty(testDate) ? LocalDate.now().toString() : testDate.trim();
    }

    /**
     * 一条明细：ClientPatchID、申请账号 AcNo，其余字段由 add 追加
     */
    public static Element addRecord(Element root, String clientPatchId, String acNo) {
        // The root must come from packHead, since ReqData is added under its TransContent child.
        Element data = JDomUtils.addChild(root.getChild("TransContent"), "ReqData");
        JDomUtils.addChild(data, "ClientPatchID", clientPatchId);
        JDomUtils.addChild(data, "AcNo", acNo);
        return data;
    }

    /**
     * 追加字段，值为空时不传；金额按两位小数，日期为 yyyy-MM-dd
     */
    public static Element add(Element data, String name, Object value) {
        // A BigDecimal of 12.345 becomes "12.35" and one of 1E+3 becomes "1000.00"; toPlainString
        // avoids exponent notation.
        if (value instanceof BigDecimal) {
            value = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        // Null values and values whose text is empty are skipped, so the element is absent rather
        // than empty; other types use toString.
        if (value != null && !StringUtils.isEmpty(value.toString())) {
            JDomUtils.addChild(data, name, value.toString());
        }
        return data;
    }

    public static String toXml(Element root) {
        String xml = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        logger.info("光大银行请求报文：" + xml);
        return xml;
    }

    /**
     * 应答头：TransContent 的 ReturnCode、ReturnMsg；CsiiProxy 的错误应答（无 TransContent）信息在 error
     */
    public static BankResponse header(Element root) {
        BankResponse head = Parser.parseNoteHeader(root);
        // An error child, when present, replaces any message taken from the note header.
        if (root.getChild("error") != null) {
            head.setResponseMessage(root.getChildTextTrim("error"));
        }
        return head;
    }

    /**
     * 逐笔设置状态：整笔交易被拒绝时每张票据为 refused（提交为失败，同步为未知）；
     * 否则按 ClientPatchID 取该票据的 RespData：RetCode 非 0000 失败，TransStatus 为 S 成功、R（对方拒绝）或 C（已撤回）失败，
     * 其余处理中，再由 fields 取票号等；银行未返回的票据结果未知。
     */
    public static <T> List<T> parse(String rsp, List<T> infos, Function<T, String> clientPatchId, StateSetter<T> setter,
                                    PaymentState refused, BiConsumer<T, Element> fields) {
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        BankResponse head = header(root);
        // When the overall code is not 0000, every note gets the caller's refused state with the
        // overall code and message, and no RespData is read.
        if (!SUCCESS.equals(head.getResponseCode())) {
            for (T info : infos) {
                setter.set(info, refused, head.getResponseCode(), head.getResponseMessage());
            }
            return infos;
        }
        // If two RespData share a ClientPatchID, the later one wins.
        Map<String, Element> byId = new HashMap<>();
        // This branch relies on TransContent being present in a successful reply.
        for (Element data : root.getChild("TransContent").getChildren("RespData")) {
            byId.put(data.getChildTextTrim("ClientPatchID"), data);
        }
        for (T info : infos) {
            Element data = byId.get(clientPatchId.apply(info));
            if (data == null) {
                setter.set(info, PaymentState.UNKNOWN, "", ResManager.loadKDString("银行未返回该票据的处理结果", "CEBHelper_0", "ebg-note-banks-ceb-dc", new Object[0]));
                continue;
            }
            BankResponse result = Parser.parseHeader(data);
            String status = data.getChildTextTrim("TransStatus");
            PaymentState state;
            // For example, RetCode 0000 with TransStatus S gives SUCCESS, and RetCode 0000 with an
            // empty or other status gives SUBMITED. Any RetCode other than 0000 gives FAIL
            // whatever the status.
            if (!SUCCESS.equals(result.getResponseCode()) || "R".equals(status) || "C".equals(status)) {
                state = PaymentState.FAIL;
            } else if ("S".equals(status)) {
                state = PaymentState.SUCCESS;
            } else {
                state = PaymentState.SUBMITED;
            }
            setter.set(info, state, result.getResponseCode(), result.getResponseMessage());
            // Fields are copied after the state is set, and also for failed notes, so a failed
            // note can still receive a bill number or status from the reply.
            fields.accept(info, data);
        }
        return infos;
    }

    /**
     * 应答带回的票号、票据状态（一代电票六位状态码）与银行业务流水号，未返回的保留原值
     */
    public static void payableFields(NotePayableInfo info, Element data) {
        // Each value is copied only when present, so an earlier bill number, status or reference
        // survives a reply that leaves it out.
        copy(data, "BillNo", info::setBillNo);
        copy(data, "BillStatus", info::setNoteStatus);
        copy(data, "BankSerialNo", info::setBankRefKey);
    }

    public static void receivableFields(NoteReceivableInfo info, Element data) {
        copy(data, "BillNo", info::setBillNo);
        copy(data, "BillStatus", info::setNoteStatus);
        copy(data, "BankSerialNo", info::setBankRefKey);
    }

    private static void copy(Element data, String name, Consumer<String> setter) {
        String value = data.getChildTextTrim(name);
        if (!StringUtils.isEmpty(value)) {
            setter.accept(value);
        }
    }
}
