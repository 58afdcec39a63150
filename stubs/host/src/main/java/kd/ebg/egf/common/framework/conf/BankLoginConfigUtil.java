// Stand-in for the gateway framework's bank login config item factory, written from its callers in this project.
// Parameters: key, name, [desc], [source names/values], default value, mustInput, advanced, encrypt, [input type].
package kd.ebg.egf.common.framework.conf;

import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {

    public static BankLoginConfig getBankLoginConfig(String key, String name) {
        return getBankLoginConfig(key, name, "", "", false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue) {
        return getBankLoginConfig(key, name, "", defaultValue, false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue) {
        return getBankLoginConfig(key, name, desc, defaultValue, false, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean mustInput) {
        return getBankLoginConfig(key, name, "", defaultValue, mustInput, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean mustInput,
                                                     boolean advanced) {
        return getBankLoginConfig(key, name, "", defaultValue, mustInput, advanced);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean mustInput,
                                                     boolean advanced, boolean encrypt) {
        return new BankLoginConfig(key, name, null, "", null, defaultValue, null, null, null, mustInput, advanced,
                encrypt, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean mustInput,
                                                     boolean advanced, String inputType) {
        return new BankLoginConfig(key, name, null, "", null, defaultValue, null, null, null, mustInput, advanced,
                false, inputType);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean mustInput, boolean advanced) {
        return new BankLoginConfig(key, name, null, desc, null, defaultValue, null, null, null, mustInput, advanced,
                false, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, List<String> sourceValues,
                                                     String defaultValue, boolean mustInput, boolean advanced,
                                                     boolean encrypt) {
        return getBankLoginConfig(key, name, desc, sourceValues, sourceValues, defaultValue, mustInput, advanced, encrypt);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, List<String> sourceNames,
                                                     List<String> sourceValues, String defaultValue, boolean mustInput,
                                                     boolean advanced, boolean encrypt) {
        return new BankLoginConfig(key, name, null, desc, null, defaultValue, sourceNames, null, sourceValues,
                mustInput, advanced, encrypt, null);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean mustInput, boolean advanced) {
        return new BankLoginConfig(key, null, name, null, desc == null ? null : Collections.singletonList(desc),
                defaultValue, null, null, null, mustInput, advanced, false, null);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean mustInput, boolean advanced, String inputType) {
        return new BankLoginConfig(key, null, name, null, null, defaultValue, null, null, null, mustInput, advanced,
                false, inputType);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, List<String> sourceValues,
                                                       String defaultValue, boolean mustInput, boolean advanced,
                                                       boolean encrypt) {
        return new BankLoginConfig(key, null, name, null, desc == null ? null : Collections.singletonList(desc),
                defaultValue, null, sourceNames, sourceValues, mustInput, advanced, encrypt, null);
    }
}
