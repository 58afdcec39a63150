/*
 * Builds the common request root shared by this bank's transactions. Callers add their own body
 * under the returned element and serialize it.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交行直连报文：根节点 ap，报文头 head（交易码、企业客户号、企业用户号、请求流水号、交易日期时间），
 * 交易内容由各交易类加在 body 下
 */
public class BOCOM_DC_NotePacker {

    /**
     * @param trCode 交易码
     * @param reqNo  请求流水号，银行在应答头中原样返回，420105 按此号查询处理结果
     */
    public static Element packRootForNote(String trCode, String reqNo) {
        // One timestamp feeds both tr_acdt and tr_time, so the date and time cannot straddle
        // midnight.
        LocalDateTime now = LocalDateTime.now();
        Element root = new Element("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        // Customer and user numbers come from the bank parameters of the current request context.
        JDomUtils.addChild(head, "corp_no", RequestContextUtils.getBankParameterValue("corpNo"));
        JDomUtils.addChild(head, "user_no", RequestContextUtils.getBankParameterValue("userNo"));
        JDomUtils.addChild(head, "req_no", reqNo);
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        // tr_time is hours, minutes and seconds without separators, so 14:05:09 becomes 140509.
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "atom_tr_count", "1");
        JDomUtils.addChild(head, "channel", "0");
        JDomUtils.addChild(head, "reserved", "");
        return root;
    }
}
