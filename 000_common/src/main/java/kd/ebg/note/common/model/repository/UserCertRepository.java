/*
 * Holds certificates uploaded for a bank login in a concurrent in-memory map keyed by customer,
 * bank login and config ID; saving the same three IDs again replaces the earlier certificate.
 */
package kd.ebg.note.common.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.note.common.model.CertInfo;

/**
 * 银行登录上传的证书(按客户、银行登录、配置项存放), 内存存储; 通过 SpringContextUtil.getBean 取共享实例.
 */
public class UserCertRepository {

    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public void save(String bankConfigID, String bankLoginID, String customID, CertInfo certInfo) {
        certs.put(key(bankConfigID, bankLoginID, customID), certInfo);
    }

    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigID, String bankLoginID, String customID) {
        return certs.get(key(bankConfigID, bankLoginID, customID));
    }

    private static String key(String bankConfigID, String bankLoginID, String customID) {
        // The key runs customer, login, config, which is the reverse of the parameter order, so
        // config a, login b and customer c give c|b|a.
        return customID + "|" + bankLoginID + "|" + bankConfigID;
    }
}
