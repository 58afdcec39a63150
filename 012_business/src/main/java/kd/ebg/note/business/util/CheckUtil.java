/*
 * Checks request input strings: empty checks that trim and return the value, a money check that
 * needs exactly two decimal places and returns a BigDecimal, and a format check on numbers that a
 * "testMode" system property turns off. Each failed check throws EBPreCheckException with a
 * localized message loaded through ResManager. checkBigDecimal runs the private two-argument empty
 * check first, so it parses the trimmed value.
 */
package kd.ebg.note.business.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CheckUtil {

    private static final BigDecimal ZERO = new BigDecimal("0.00");
    /**
     * Character class of ASCII and full-width punctuation, including parentheses; ILLEAGE_WORD_REG
     * below is the same set without them.
     */
    private static final String ILLEAGE_WORD_REGEXT =
            "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}()';=\"～！＠＃＄％＾＆＊（）＿－＋＝，．？／]";

    // 支付宝账户：纯数字或邮箱格式
    private static final String ALIPAY_ILLEAGE_WORD_REGEXT =
            "^[-\\+]?[\\d]*$|^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";


    // 非法字符，不含括号
    private static final String ILLEAGE_WORD_REG =
            "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}';=\"～！＠＃＄％＾＆＊＿－＋＝，．？／]";

    /**
     * Word characters (ASCII letters, digits, underscore) with single hyphens between them:
     * "AB-12_3" and "A" match, while "-AB", "AB-" and "AB--1" fail because each hyphen needs a
     * word character on both sides.
     */
    private static final String NUMBER_REG = "^\\w(\\w*-\\w+)*\\w*$";

    /**
     * One or more word characters with no hyphen at all.
     */
    private static final String NUMBER_WORD = "^\\w+$";

    /**
     * 去除空格，检验输入值非空且必须是钱数字,精确到分
     */
    public static java.math.BigDecimal checkBigDecimal(String value, String name) {

        value = checkStringNotNull(value, name);
        // Digits after the first dot are counted as length - 1 - index: "12.345" gives 6 - 1 - 2 =
        // 3 (too precise), "12.5" gives 1 (not precise enough), and only "12.50" with 2 passes.
        int index = value.indexOf(".");
        if (-1 != index) {// 包含点
            if ((value.length() - 1 - index) > 2) {
                throw new EBPreCheckException(
                        String.format(
                                ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,过于精确，而银企中间件只支持精确到小数点后两位的金额",
                                        "CheckUtil_7", "ebg-note-business", new Object[0]),
                                value, name, value));
            } else if ((value.length() - 1 - index) < 2) {
                throw new EBPreCheckException(
                        String.format(
                                ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,精确度不够，银企中间件要求金额数据精确到小数点后两位",
                                        "CheckUtil_8", "ebg-note-business", new Object[0]),
                                value, name, value));
            }
            BigDecimal amount = null;
            try {
                amount = new BigDecimal(value);
                // The length checks already leave two fraction digits for a plain decimal, so this
                // mostly fixes the scale at 2 rather than cutting digits.
                amount = amount.setScale(2,BigDecimal.ROUND_DOWN);                         //数值统一处理为保留两位小数
                return amount;
            } catch (Throwable e) {
                // Reached when the text has the right shape but is not a number, e.g. "1a.00"; the
                // parse error is kept as the cause.
                throw new EBPreCheckException(
                        String.format(
                                ResManager.loadKDString("输入错误：%1$s；%2$s的值不是数字。", "CheckUtil_9",
                                        "ebg-note-business", new Object[0]),
                                value, name),
                        e);
            }
        } else {
            // A value with no dot, such as "12", is rejected even though it is a valid whole
            // amount.
            throw new EBPreCheckException(
                    String.format(
                            ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,精确度不够，银企中间件要求金额数据精确到小数点后两位",
                                    "CheckUtil_8", "ebg-note-business", new Object[0]),
                            value, name, value));
        }
    }


    /**
     * 检查字符串非空
     */
    public static String checkStringNotNull(String value, String name, String position) {
        // The position argument only names where the field sits in the error message; on success
        // the trimmed value is returned.
        if (StringUtils.isEmpty(value)) {
            throw new EBPreCheckException(
                    String.format(
                            ResManager.loadKDString("非法输入:%1$s ; 在%2$s中,'%3$s'的值为空。",
                                    "CheckUtil_20", "ebg-note-business", new Object[0]),
                            value, position, name));
        } else {
            return value.trim();
        }
    }

    /**
     * 检查字符串非空，提示中带字段名和所属名称
     */
    public static String checkStringNotNullByName(String value, String parentName,
            String fieldName) {
        if (StringUtils.isEmpty(value)) {
            throw new EBPreCheckException(
                    String.format(
                            ResManager.loadKDString("非法输入:'%1$s [%2$s]'的值为空。", "CheckUtil_21",
                                    "ebg-note-business", new Object[0]),
                            fieldName, parentName));
        } else {
            return value.trim();
        }
    }

    /**
     * 检查字符串非空
     */
    private static String checkStringNotNull(String value, String name) {
        if (StringUtils.isEmpty(value)) {
            throw new EBPreCheckException(
                    String.format(
                            ResManager.loadKDString("输入的内容'%1$s'非法！%2$s值为空。", "CheckUtil_10",
                                    "ebg-note-business", new Object[0]),
                            value, name));
        } else {
            return value.trim();
        }
    }

    /**
     * 是否是测试模式
     */
    private static boolean isTestMode() {
        // Only the exact value "true" turns test mode on; an absent property defaults to "false".
        return System.getProperty("testMode", "false").equals("true") ? true : false;
    }

    /**
     * 校验编号格式：字母、数字、下划线，可用单个"-"连接；测试模式下不校验
     */
    public static boolean checkNumber(String value) {
        // In test mode any value passes without being examined.
        if (CheckUtil.isTestMode()) {
            return true;
        } else {
            return value.matches(NUMBER_REG);
        }

    }
}
