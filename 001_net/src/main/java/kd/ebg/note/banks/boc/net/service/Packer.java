/*
 * Builds the common B2E request skeleton: a bocb2e root with a head that holds the terminal,
 * customer and operator values read from the current bank parameters, a newly generated
 * transaction serial, the caller's transaction code and the login token. Callers then append their
 * own trans element to the returned root.
 */
package kd.ebg.note.banks.boc.net.service;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 中行网银 B2E 报文头
 */
public class Packer {

    /** 报文根节点及报文头：终端号、交易流水号、客户号、操作员、交易代码、登录令牌 */
    public static Element getHeader(String token, String trncod) {
        Element root = BocNetUtils.createRoot();
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        JDomUtils.addChild(head, "trnid", getTrnid());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
        JDomUtils.addChild(head, "trncod", trncod);
        JDomUtils.addChild(head, "token", token);
        return root;
    }

    /** 交易流水号 */
    public static String getTrnid() {
        return Sequence.genSequence();
    }
}
