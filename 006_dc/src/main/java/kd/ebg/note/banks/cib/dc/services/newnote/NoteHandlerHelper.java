/*
 * Converts sub-bill number ranges between note models and the fixed-width fields of bank messages.
 * A range is used only when grdBag is "1"; otherwise, or when no numbers are available, the
 * outgoing value is "0". Outgoing numbers are formatted to 12 characters with '0' as fill, using
 * the current request's charset bank parameter. Incoming ranges are split back into start and end
 * numbers.
 */
package kd.ebg.note.banks.cib.dc.services.newnote;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteHandlerHelper {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NoteHandlerHelper.class);

    /**
     * "1" gives Y, and "0" or any other value gives N.
     */
    public static String getIsPrmtSubpge(NotePayableInfo info) {
        String grdBag = info.getGrdBag();
        if ("1".equals(grdBag))
            return "Y";
        if ("0".equals(grdBag))
            return "N";
        return "N";
    }

    /**
     * A non-empty subRange takes precedence over startNo and endNo. For example, "1,50" becomes
     * each part formatted to 12 characters, rejoined with a comma. Without subRange, both start
     * and end must be present or the result is "0".
     */
    public static String getFixSubBillRng(NotePayableInfo info) {
        String startNo = info.getStartNo();
        String engNo = info.getEndNo();
        String grdBag = info.getGrdBag();
        if (!"1".equals(grdBag))
            return "0";
        if (StringUtils.isNotEmpty(info.getSubRange())) {
            String[] subs = info.getSubRange().split(",");
            return formatLen(subs[0], 12) + "," + formatLen(subs[1], 12);
        }
        if (StringUtils.isEmpty(startNo) || StringUtils.isEmpty(engNo))
            return "0";
        return formatLen(startNo, 12) + "," + formatLen(engNo, 12);
    }

    /**
     * Same rules as the payable overload, applied to a receivable note.
     */
    public static String getFixSubBillRng(NoteReceivableInfo info) {
        String startNo = info.getStartNo();
        String engNo = info.getEndNo();
        String grdBag = info.getGrdBag();
        if (!"1".equals(grdBag))
            return "0";
        if (StringUtils.isNotEmpty(info.getSubRange())) {
            String[] subs = info.getSubRange().split(",");
            return formatLen(subs[0], 12) + "," + formatLen(subs[1], 12);
        }
        if (StringUtils.isEmpty(startNo) || StringUtils.isEmpty(engNo))
            return "0";
        return formatLen(startNo, 12) + "," + formatLen(engNo, 12);
    }

    /**
     * spMark is passed to String.split, so it is read as a regular expression. For "5-9" with "-"
     * the start is "5", and input without the separator gives "0".
     */
    public static String getStartNo(String BillNoRng, String spMark) {
        String startNo = "";
        if (StringUtils.isEmpty(BillNoRng)) {
            return startNo;
        }
        String[] subRange = BillNoRng.split(spMark);
        if (subRange.length > 1) {
            startNo = subRange[0];
        }else {
            startNo = "0";
        }
        return startNo;
    }

    /**
     * Mirrors getStartNo but takes the second part, so "5-9" gives "9"; any parts after the second
     * are ignored.
     */
    public static String getEndNo(String BillNoRng, String spMark) {
        String endNo = "";
        if (StringUtils.isEmpty(BillNoRng)) {
            return endNo;
        }
        String[] subRange = BillNoRng.split(spMark);
        if (subRange.length > 1) {
            endNo = subRange[1];
        }else {
            endNo = "0";
        }
        return endNo;
    }

    public static String getForMatBillNoRng(String BillNoRng) {
        if (StringUtils.isEmpty(BillNoRng))
            return "0";
        return formatLen(BillNoRng, 12);
    }

    /**
     * Leaves the info unchanged unless grdBag is "1" and subRng contains spMark as plain text,
     * checked by indexOf. In that case the raw range is stored and split into start and end
     * numbers.
     */
    public static void convertReturnSubBillRng(NoteReceivableInfo info, String subRng, String spMark) {
        String grdBag = info.getGrdBag();
        if ("1".equals(grdBag)) {
            if (StringUtils.isEmpty(subRng))
                return;
            if (subRng.indexOf(spMark) < 0)
                return;
            info.setSubRange(subRng);
            info.setStartNo(getStartNo(subRng, spMark));
            info.setEndNo(getEndNo(subRng, spMark));
        }
    }

    /**
     * On a formatting exception the error is logged and an empty string is returned, so callers
     * get "" instead of an exception.
     */
    public static String formatLen(String msgLen, int len) {
        try {
            return StringFormater.formatLen(msgLen, len, true, '0', getEncoding());
        } catch (Exception e) {
            logger.error("格式化字符串出错。", e);
        }
        return "";
    }

    public static String getEncoding() {
        return RequestContextUtils.getBankParameterValue("charset");
    }


}
