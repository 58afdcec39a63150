/*
 * Helpers shared by note messages. One adds a TX_INFO body under a CCB_DC_Packer header, and the
 * other serializes a root in the request charset.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 票据报文的公共组包
 */
public class NoteCommonPacker {

    /**
     * 交易内容 TX_INFO，备注1、备注2 在其首
     */
    public static Element createTransactionBody(Element header, String rem1, String rem2) {
        // The caller appends its own fields to the returned TX_INFO, after REM1 and REM2.
        Element txInfo = JDomUtils.addChild(header, "TX_INFO");
        JDomUtils.addChild(txInfo, "REM1", rem1);
        JDomUtils.addChild(txInfo, "REM2", rem2);
        return txInfo;
    }

    /**
     * 报文转字符串，按银行登录配置的字符集声明与编码
     */
    public static String root2StringSafeMod(Element root) {
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
