// Stand-in for the gateway's codeless engine paging, written from its callers in this project:
// pages are numbered from the codeless config's first page; Body/lastPageFlag "N" says more pages follow.
package kd.ebg.egf.common.codeless.PageUtil;

import kd.ebg.egf.common.codeless.CodeLessMessage;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class PageLogicUtil {

    public static String getNextPage(CodeLess codeless, String rspStr, String pageTag) {
        int current;
        if (pageTag != null && pageTag.trim().matches("\\d+")) {
            current = Integer.parseInt(pageTag.trim());
        } else {
            String first = codeless.getFirstPage();
            current = first != null && first.trim().matches("\\d+") ? Integer.parseInt(first.trim()) : 0;
        }
        return String.valueOf(current + 1);
    }

    public static boolean isLastPage(CodeLess codeless, String rspStr, String pageTag) {
        return !"N".equalsIgnoreCase(ParseUtil.getValue(rspStr, CodeLessMessage.BODY + "/lastPageFlag"));
    }
}
