// Stand-in for the gateway framework's bank login config store, written from its callers in this project.
// The config values of each bank login are kept in memory, shared by the whole process.
package kd.ebg.egf.common.framework.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;

public class BankLoginConfigService {

    private static final BankLoginConfigService INSTANCE = new BankLoginConfigService();

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();

    public static BankLoginConfigService getInstance() {
        return INSTANCE;
    }

    public String getBankLoginConfigValue(BankLoginConfigKey key) {
        return getBankLoginConfigValues(key.getCustomID(), key.getBankVersionId(), key.getBankLoginId())
                .get(key.getBankConfigId());
    }

    public Map<String, String> getBankLoginConfigValues(String customID, String bankVersionID, String bankLoginID) {
        Map<String, String> values = configs.get(storeKey(customID, bankVersionID, bankLoginID));
        return values == null ? new HashMap<>() : new HashMap<>(values);
    }

    public void saveBankLoginConfigValues(String customID, String bankVersionID, String bankLoginID,
                                          Map<String, String> values) {
        configs.put(storeKey(customID, bankVersionID, bankLoginID), new HashMap<>(values));
    }

    private static String storeKey(String customID, String bankVersionID, String bankLoginID) {
        return customID + "|" + bankVersionID + "|" + bankLoginID;
    }
}
