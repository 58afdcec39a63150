/*
 * Builds the TX root of a request to the bank's external platform. The customer, operator and
 * password come from the current request's bank parameters. A caller therefore supplies only the
 * transaction code and request serial number, then adds its body under the returned root with
 * NoteCommonPacker.createTransactionBody.
 */
package kd.ebg.note.banks.ccb.dc.services;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 建设银行直连（外联平台）报文组包
 */
public class CCB_DC_Packer {

    /**
     * 报文头：请求序列号、客户号、操作员号、密码、交易码、语言，交易内容由调用方加在其下的 TX_INFO 中
     */
    public static Element createTransactionHeader(String txCode, String requestSn) {
        Element root = new Element("TX");
        JDomUtils.addChild(root, "REQUEST_SN", requestSn);
        JDomUtils.addChild(root, "CUST_ID", RequestContextUtils.getBankParameterValue("CUST_ID"));
        JDomUtils.addChild(root, "USER_ID", RequestContextUtils.getBankParameterValue("USER_ID"));
        JDomUtils.addChild(root, "PASSWORD", RequestContextUtils.getBankParameterValue("PASSWORD"));
        JDomUtils.addChild(root, "TX_CODE", txCode);
        JDomUtils.addChild(root, "LANGUAGE", "CN");
        return root;
    }
}
