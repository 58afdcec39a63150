/*
 * Builds the bocb2e root element with fixed version, security and language attributes, which
 * Packer.getHeader then builds each request header under.
 */
package kd.ebg.note.banks.boc.net.service;

import org.jdom2.Element;

/**
 * 中行网银银企对接（B2E）报文公共部分
 */
public class BocNetUtils {

    /** 报文根节点 bocb2e */
    public static Element createRoot() {
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("lang", "chs");
        return root;
    }
}
