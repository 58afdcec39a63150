/*
 * Tracks paging for the endorsement query with tags of the form "pageNo_flag", where flag "Y"
 * means more pages follow and "N" means stop. getNextPageTag re-parses the response to read the
 * STATUS code and the RSBODY MORE attribute, and isLastPage reads only the flag.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo;

import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;

import org.jdom2.Element;

public class Page{


    public String getFirstPageTag() {
        return "1_Y";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        // The next page number is the number before the first underscore plus one; "1_Y" gives 2.
        int currentPage = Integer.parseInt(pageTag.substring(0, pageTag.indexOf("_"))) + 1;
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element securities = root.getChild("SECURITIES_MSGSRSV1");
        Element queryRsp = securities.getChild("NEWEBBACKQUERYTRNRS");
        Element status = queryRsp.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        // Status 6421 ends paging, matching the empty result the endorsement parser returns for
        // that code.
        if ("6421".equals(iRetCode)) {
            return currentPage + "_N";
        }
        Element tranList = queryRsp.getChild("RSBODY");
        if (tranList == null) {
            return currentPage + "_N";
        }
        // Only a MORE attribute exactly equal to "Y" continues; an absent or different value marks
        // the next tag as last.
        String more = tranList.getAttributeValue("MORE");
        if ("Y".equals(more)) {
            return currentPage + "_Y";
        }
        return currentPage + "_N";
    }


    /**
     * Compares the text after the first underscore with "N": "2_N" is last, while "2_Y" is not.
     */
    public boolean isLastPage(String pageTag) {
        int underlineIndex = pageTag.indexOf("_");

        boolean result = "N".equals(pageTag.substring(underlineIndex + 1));
        return result;
    }
}
