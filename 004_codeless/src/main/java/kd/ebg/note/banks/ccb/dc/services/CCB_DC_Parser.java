/*
 * Turns a bank reply string into an XML root using the current request's charset. It then copies
 * the trimmed RETURN_CODE and RETURN_MSG children of that root into a BankResponse without judging
 * them, so callers such as CommonParser and CCB_DCFileUtil compare the code with 000000
 * themselves.
 */
package kd.ebg.note.banks.ccb.dc.services;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 建设银行直连（外联平台）响应解析：RETURN_CODE 为 000000 时交易成功
 */
public class CCB_DC_Parser {

    public static Element parseString2Root(String rspStr) {
        return JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
    }

    public static BankResponse parseResponse(Element root) {
        BankResponse response = new BankResponse();
        response.setResponseCode(JDomUtils.getChildTextTrim(root, "RETURN_CODE"));
        response.setResponseMessage(JDomUtils.getChildTextTrim(root, "RETURN_MSG"));
        return response;
    }
}
