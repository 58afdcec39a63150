/*
 * Sends a 420102 face-information query for a note or sub-note range through EndorseInfoImpl and
 * reads two status fields from the reply body.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl;
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.NoteInfoPacker;

import org.jdom2.Element;

/**
 * 按 420102 票面信息查询取票据（子票区间）的当前状态
 */
public class NotestatusUtil {

    /**
     * @return [票据状态 Sts, 流通标志 FlowFlag]，银行未返回成功时为 null
     */
    public List<String> getStatus(String billNo, String accNo, String noteStart, String noteEnd) {
        String rspStr = new EndorseInfoImpl().doBussiness(new NoteInfoPacker().packNoteInfoRequest(billNo, accNo, noteStart, noteEnd));
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        if (!"0000".equals(BOCOM_DC_Parser.parseRoot(root).getResponseCode())) {
            // A non-0000 code is reported as null rather than as an exception, so callers must
            // check for null.
            return null;
        }
        Element body = root.getChild("body");
        // Returns a fixed-size list in the order Sts, FlowFlag. An element is null when its tag is
        // missing from the body.
        return Arrays.asList(body.getChildTextTrim("Sts"), body.getChildTextTrim("FlowFlag"));
    }
}
