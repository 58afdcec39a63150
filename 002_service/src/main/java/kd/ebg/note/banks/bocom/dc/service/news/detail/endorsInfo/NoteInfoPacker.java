/*
 * Builds the XML request for the bank's 420102 face-information query. It starts with a standard
 * head from BOCOM_DC_NotePacker with an empty request number, then adds a body holding the
 * account, note number and optional sub-note range. The result is serialized in the request
 * charset without an XML declaration.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;

import org.jdom2.Element;

/**
 * 420102 票面信息查询：票面、票据状态与背书人信息
 */
public class NoteInfoPacker {

    /**
     * 一代票据：整张票据，没有子票区间
     */
    public String packNoteInfoRequest(String billNo, String accNo) {
        return packNoteInfoRequest(billNo, accNo, "", "");
    }

    public String packNoteInfoRequest(String billNo, String accNo, String startNo, String endNo) {
        Element root = BOCOM_DC_NotePacker.packRootForNote(getTrCode(), "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", accNo);
        JDomUtils.addChild(body, "IdNb", billNo);
        // NoteFlag is 0 when no range is given and 1 otherwise. Only startNo is checked, so a
        // start number with an empty end still sends 1.
        JDomUtils.addChild(body, "NoteFlag", StringUtils.isEmpty(startNo) ? "0" : "1");
        JDomUtils.addChild(body, "NoteStart", startNo);
        JDomUtils.addChild(body, "NoteEnd", endNo);
        return JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
    }

    /**
     * Protected, so a subclass can reuse the same body with another transaction code.
     */
    protected String getTrCode() {
        return "420102";
    }
}
