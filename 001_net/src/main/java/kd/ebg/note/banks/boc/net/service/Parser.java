/*
 * Checks a parsed B2E response for the bank's generic rejection element and turns its code and
 * message into a service exception.
 */
package kd.ebg.note.banks.boc.net.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * 中行网银 B2E 应答的公共解析
 */
public class Parser {

    /** 银行未受理报文时应答 trn-b2eerror-rs，按其错误码和信息抛出异常 */
    public static void parserB2eError(Element root) {
        Element error = root.getChild("trans").getChild("trn-b2eerror-rs");
        // When the rejection element is absent the method returns normally, and callers go on to
        // read their own response element.
        if (error != null) {
            Element status = error.getChild("status");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行未受理报文：[rspcod：%1$s，rspmsg：%2$s]。",
                    "Parser_0", "ebg-note-banks-boc-net"), status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg")));
        }
    }
}
