/*
 * Generates start-record tags for the b2e0104 back-side pages and decides from each response
 * whether another page follows.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 票据背面信息查询的分页：起始记录号从1起每页50条，银行答 B002（还有后续记录）时再查下一页
 */
public class NoteInfoPage {

    static final String PAGE_SIZE = "50";

    public String getFirstPageTag() {
        return "1";
    }

    public String getNextPageTag(String pageTag) {
        // Example: "1" gives "51", then "101".
        return String.valueOf(Integer.parseInt(pageTag) + Integer.parseInt(PAGE_SIZE));
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trn = root.getChild("trans").getChild("trn-b2e0104-rs");
        // A response without the b2e0104 element also ends paging.
        return trn == null || !"B002".equals(trn.getChild("status").getChildTextTrim("rspcod"));
    }
}
