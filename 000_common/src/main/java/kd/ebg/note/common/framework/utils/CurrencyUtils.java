/*
 * Checks a currency code against java.util.Currency and returns it in canonical form, or null when
 * it is blank or unknown.
 */
package kd.ebg.note.common.framework.utils;

import java.util.Currency;

/**
 * 标准币种 -> 银行币种. 票据模块的银行都使用 ISO 4217 字母代码, 所以转换即校验并规范化该代码;
 * 无法识别的币种返回 null.
 */
public class CurrencyUtils {

    public static String convert2Bank(String currency) {
        if (currency == null || currency.trim().isEmpty()) {
            return null;
        }
        // " cny " becomes "CNY", which Currency accepts. "XYZ" is unknown, so getInstance throws
        // IllegalArgumentException and the method returns null.
        String code = currency.trim().toUpperCase();
        try {
            return Currency.getInstance(code).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String convert2Bank(String currency, String bankVersionID, String customID) {
        // bankVersionID and customID are not used, so the result is the same as the one-argument
        // form.
        return convert2Bank(currency);
    }
}
