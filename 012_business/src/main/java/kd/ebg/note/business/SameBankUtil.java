/*
 * Keeps a fixed table from bank-version prefix to the name or names of that bank, filled once in a
 * static block and only read afterward. isSameBank reduces the version ID to its prefix and checks
 * the counterparty bank name against that entry. Any listed name counts as a match.
 */
package kd.ebg.note.business;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 同行判断：按银行版本的银行前缀，看对方行名是否为本行
 */
public class SameBankUtil {

    private static final Map<String, String[]> BANK_NAMES = new HashMap<>(16);

    static {
        BANK_NAMES.put("BOC", new String[]{"中国银行"});
        BANK_NAMES.put("BOCOM", new String[]{"交通银行"});
        BANK_NAMES.put("CCB", new String[]{"建设银行"});
        BANK_NAMES.put("CEB", new String[]{"光大银行"});
        BANK_NAMES.put("CIB", new String[]{"兴业银行"});
        BANK_NAMES.put("CITIC", new String[]{"中信银行"});
        BANK_NAMES.put("CMB", new String[]{"招商银行"});
        BANK_NAMES.put("GDB", new String[]{"广发银行", "广东发展银行"});
        BANK_NAMES.put("ICBC", new String[]{"工商银行"});
        BANK_NAMES.put("ZSB", new String[]{"浙商银行"});
        BANK_NAMES.put("BOSH", new String[]{"上海银行"});
    }

    /**
     * @return "1" 同行，"0" 跨行
     */
    public static String isSameBank(String bankVersionID, String bankName) {
        // Missing input counts as cross-bank rather than raising an error.
        if (StringUtils.isEmpty(bankVersionID) || StringUtils.isEmpty(bankName)) {
            return "0";
        }
        // The prefix is the text before the first underscore, upper-cased: "icbc_opa" becomes
        // "ICBC", so a bankName containing 工商银行 returns "1".
        String prefix = bankVersionID.contains("_") ? bankVersionID.substring(0, bankVersionID.indexOf('_')) : bankVersionID;
        // Unknown prefixes find no names and fall through to "0".
        String[] names = BANK_NAMES.get(prefix.toUpperCase());
        if (names != null) {
            for (String name : names) {
                // Substring match, so a branch name that includes the listed bank name also counts
                // as the same bank.
                if (bankName.contains(name)) {
                    return "1";
                }
            }
        }
        return "0";
    }
}
