/*
 * Converts amounts between cents held as text and yuan held as BigDecimal, using BigDecimal
 * arithmetic with HALF_UP rounding.
 */
package kd.ebg.note.common.framework.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额单位转换(元/分)
 */
public class ParserUtils {

    /**
     * 分 -> 元, 两位小数; 空串原样返回
     */
    public static String convertCentStr2Yuan(String cent) {
        if (cent == null || cent.trim().isEmpty()) {
            return cent;
        }
        // "12345" becomes "123.45" and "5" becomes "0.05". Whitespace-only input is returned
        // unchanged, and non-numeric text makes BigDecimal throw NumberFormatException.
        return new BigDecimal(cent.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 元 -> 分, 整数
     */
    public static String convertYuan2CentStr(BigDecimal yuan) {
        if (yuan == null) {
            return null;
        }
        // 1.005 yuan shifts to 100.5, which HALF_UP rounds to "101". toPlainString avoids exponent
        // notation.
        return yuan.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
