/*
 * getResponseNoRange splits a "start,end" pair and passes each half to getResponseNo, which keeps
 * "0" and pads anything else through getForMatBillNoRng.
 */
package kd.ebg.note.business.util;

import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 子票区间号：新一代票据的区间起止号为12位数字，不足左补0
 */
public class NoteRngNoUtils {

    private static final int RNG_NO_LENGTH = 12;

    public static String getForMatBillNoRng(String no) {
        if (StringUtils.isEmpty(no)) {
            return no;
        }
        String digits = no.trim();
        // Non-digit text and values of 12 or more digits come back trimmed but unpadded; example:
        // " 345" becomes "000000000345".
        if (!digits.matches("\\d+") || digits.length() >= RNG_NO_LENGTH) {
            return digits;
        }
        StringBuilder sb = new StringBuilder(RNG_NO_LENGTH);
        for (int i = digits.length(); i < RNG_NO_LENGTH; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /**
     * "0" 表示不可分包，原样返回
     */
    public static String getResponseNo(String no) {
        // Without this check "0" would be padded to twelve zeros by getForMatBillNoRng.
        if ("0".equals(no)) {
            return no;
        }
        return getForMatBillNoRng(no);
    }

    public static String getResponseNoRange(String range) {
        if (StringUtils.isEmpty(range) || !range.contains(",")) {
            return range;
        }
        String[] split = range.split(",");
        // "1,2,3" returns unchanged, and so does "12," because split drops trailing empty strings;
        // ",12" gives ",000000000012".
        if (split.length != 2) {
            return range;
        }
        return getResponseNo(split[0]) + "," + getResponseNo(split[1]);
    }
}
