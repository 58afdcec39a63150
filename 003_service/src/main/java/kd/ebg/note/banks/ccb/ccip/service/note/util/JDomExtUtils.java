package kd.ebg.note.banks.ccb.ccip.service.note.util;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.CDATA;
import org.jdom2.Element;

/**
 * 建行报文的 JDom 工具: 在 JDomUtils 之上, 字段值以 CDATA 写入
 */
public class JDomExtUtils extends JDomUtils {

    public static Element addChildCDData(Element parent, String name, String value) {
        Element child = addChild(parent, name);
        child.addContent(new CDATA(value == null ? "" : value));
        return child;
    }
}
