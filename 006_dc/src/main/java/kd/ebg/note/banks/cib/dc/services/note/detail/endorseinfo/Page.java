/*
 * Tracks paging for the note-side query with a string tag made of a page number, an underscore,
 * and Y or N. getFirstPageTag starts at page 1. getNextPageTag reads a bank reply and returns the
 * following page number with a flag that says whether more pages exist. isLastPage checks only
 * that flag, so the caller must call getNextPageTag before isLastPage on each round.
 */
package kd.ebg.note.banks.cib.dc.services.note.detail.endorseinfo;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;

import org.jdom2.Element;

public class Page {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(Page.class);

    /**
     * The first tag says more pages exist, so the flag does not stop the first round.
     */
    public String getFirstPageTag() {
        return "1_Y";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        // The number goes up before the reply is checked, so even a final tag carries the next
        // page number: a reply to "1_Y" with MORE="N" gives "2_N".
        int currentPage = Integer.parseInt(pageTag.substring(0, pageTag.indexOf("_"))) + 1;
        String result = "";
        // If the reply lacks SECURITIES_MSGSRSV1, EBBACKQUERYTRNRS or STATUS, getChild returns
        // null and the next call throws NullPointerException.
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element eb = eb1.getChild("EBBACKQUERYTRNRS");
        Element status = eb.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        // Return code 6421 ends paging at once, without reading any body.
        if ("6421".equals(iRetCode)) {
            return currentPage + "_N";
        }
        Element tranList = eb.getChild("RSBODY");
        // A reply with no RSBODY is also treated as the last page.
        if(tranList == null){
            return currentPage + "_N";
        }
        String more = tranList.getAttributeValue("MORE");
        logger.info("获取到的分页标识：" + more);
        // Only an exact MORE="Y" continues paging; a missing attribute or any other value ends it.
        if ("Y".equals(more)) {
            result = currentPage + "_Y";
        } else {
            result = currentPage + "_N";
        }
        return result;
    }

    /**
     * rspStr is not read. The result is true only when the text after the first underscore is
     * exactly "N".
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        int underlineIndex = pageTag.indexOf("_");
        logger.info("当前页码：" + pageTag);
        boolean result = "N".equals(pageTag.substring(underlineIndex + 1));
        logger.info("是否是最后一页：" + result);
        return result;
    }

    /**
     * Runs the same steps on a sample reply with CODE 0 and MORE="N" and keeps the results in
     * locals.
     */
    public static void main(String[] args) {
        String xml = "<FOX><SIGNONMSGSRSV1><SONRS><STATUS>" +
                "    <CODE>0</CODE>" +
                "    <SEVERITY>INFO</SEVERITY>" +
                "</STATUS><DTSERVER>2020-04-27 14:17:01</DTSERVER>" +
                "</SONRS></SIGNONMSGSRSV1>" +
                "<SECURITIES_MSGSRSV1>" +
                "<EBBACKQUERYTRNRS><TRNUID>2020042725407492190361</TRNUID>" +
                "<STATUS>    <CODE>0</CODE>    <SEVERITY>INFO</SEVERITY>" +
                "    <MESSAGE>处理成功！</MESSAGE>" +
                "</STATUS>" +
                "<RSBODY MORE=\"N\">" +
                "    <CONTENT>        " +
                "<BUSINESSTYPE>03</BUSINESSTYPE>        " +
                "<SIGNDATE>2020-04-27</SIGNDATE>        " +
                "<PROPSR>            " +
                "<CUSTTYPE>RC01</CUSTTYPE>            " +
                "<ACCTID>100000000000000001</ACCTID>            " +
                "<NAME>示例企业</NAME>            " +
                "<BANKNUM>309261000028</BANKNUM>            " +
                "<ORGID>00000000-0</ORGID>        " +
                "</PROPSR> " +
                "       <RCVRR>            " +
                "<CUSTTYPE>RC00</CUSTTYPE>            " +
                "<ACCTID>0</ACCTID>            " +
                "<NAME>兴业银行哈尔滨分行营业部</NAME>            " +
                "<BANKNUM>309261000028</BANKNUM>            " +
                "<ORGID>12697011-7</ORGID>        " +
                "</RCVRR>        " +
                "<DISCNTRATE>0.00</DISCNTRATE>        " +
                "<REDMRATE>0.00</REDMRATE>" +
                "    </CONTENT>" +
                "</RSBODY></EBBACKQUERYTRNRS></SECURITIES_MSGSRSV1></FOX>";
        String pageTag = "1_Y";

        int currentPage = Integer.parseInt(pageTag.substring(0, pageTag.indexOf("_"))) + 1;
        String result = "";
        //判断是否是最后一页。
        Element root = CIB_DC_Parser.parseString2Root(xml);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element eb = eb1.getChild("EBBACKQUERYTRNRS");
        Element status = eb.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        // Unlike getNextPageTag, this branch does not return, so the MORE check below sets the
        // final result.
        if ("6421".equals(iRetCode)) {
            result = currentPage + "_N";
        }

        Element tranList = eb.getChild("RSBODY");
        String more = tranList.getAttributeValue("MORE");
        if("Y".equals(more)){
            result = currentPage + "_Y";
        }else{
            result = currentPage + "_N";
        }

        // With the sample tag "1_Y", result is "2_N", so b is true.
        int underlineIndex = result.indexOf("_");
        String suffix = result.substring(underlineIndex + 1);
        boolean b = "N".equals(suffix);
    }


}
