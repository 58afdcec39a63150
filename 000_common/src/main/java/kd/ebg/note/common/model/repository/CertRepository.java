/*
 * Holds platform certificates in a concurrent in-memory map keyed by bank version and config ID;
 * saving the same pair again replaces the earlier certificate.
 */
package kd.ebg.note.common.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.note.common.model.CertInfo;

/**
 * 平台证书(按银行版本、配置项存放), 内存存储; 通过 SpringContextUtil.getBean 取共享实例.
 */
public class CertRepository {

    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public void save(String bankVersionID, String bankConfigID, CertInfo certInfo) {
        certs.put(key(bankVersionID, bankConfigID), certInfo);
    }

    public CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionID, String bankConfigID) {
        return certs.get(key(bankVersionID, bankConfigID));
    }

    private static String key(String bankVersionID, String bankConfigID) {
        // Joins the two IDs with a bar, so BOC_NET and c1 give the key BOC_NET|c1.
        return bankVersionID + "|" + bankConfigID;
    }
}
