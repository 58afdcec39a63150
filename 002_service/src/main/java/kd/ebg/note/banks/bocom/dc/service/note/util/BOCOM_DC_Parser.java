/*
 * Reads the status code and message from a response head into a BankResponse. Callers decide
 * success by comparing the code with 0000; a missing code gives null, which fails that check.
 */
package kd.ebg.note.banks.bocom.dc.service.note.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * 交行直连应答头：particular_code（0000 成功，其余为银行错误码）与 particular_info
 */
public class BOCOM_DC_Parser {

    public static BankResponse parseRoot(Element root) {
        Element head = root.getChild("head");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(head.getChildTextTrim("particular_code"));
        rsp.setResponseMessage(head.getChildTextTrim("particular_info"));
        return rsp;
    }
}
