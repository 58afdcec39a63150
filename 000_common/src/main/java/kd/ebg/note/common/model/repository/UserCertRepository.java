package kd.ebg.note.common.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.note.common.model.CertInfo;

/**
 * 银行登录上传的证书(按客户、银行登录、配置项存放), 内存存储; 通过 SpringContextUtil.getBean 取共享实例.
 */
public class UserCertRepository {

    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public void save(String bankConfigID, String bankLoginID, String customID, CertInfo certInfo) {
        certs.put(key(bankConfigID, bankLoginID, customID), certInfo);
    }

    /**
     * 未单独保存时, 取当前银行登录在该配置项上传的证书: 主机把它按网关存证书的方式加密后存为该配置项的值, 证书ID即配置项
     */
    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigID, String bankLoginID, String customID) {
        CertInfo certInfo = certs.get(key(bankConfigID, bankLoginID, customID));
        EBContext context = EBContext.getContext();
        if (certInfo == null && context != null && bankLoginID.equals(context.getBankLoginID()) && customID.equals(context.getCustomID())) {
            String stored = RequestContextUtils.getBankParameterValue(bankConfigID);
            certInfo = stored == null || stored.isEmpty() ? null : new CertInfo(bankConfigID, customID, stored);
        }
        return certInfo;
    }

    private static String key(String bankConfigID, String bankLoginID, String customID) {
        return customID + "|" + bankLoginID + "|" + bankConfigID;
    }
}
