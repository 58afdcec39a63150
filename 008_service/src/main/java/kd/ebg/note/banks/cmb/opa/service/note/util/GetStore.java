/*
 * Loads key material stored as certificate records and returns it as text. getAES and getRSA look
 * up keys bound to the current bank login and custom ID, and getBank and getPlateFormRSA look up
 * platform-level certificates bound to the current bank version. Each getter throws a service
 * exception when its record is missing. Otherwise each runs the same steps: getCipherInfo
 * Base64-decodes the stored content, DesUtil.decryptProxyCert decrypts it with the record's custom
 * ID, cipher version and cert ID, and getKey turns the bytes into a string.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.CertRepository;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

public class GetStore {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);

    /**
     * Config ID aes_key selects the AES key among the certificates of the current login and custom
     * ID.
     */
    public static String getAES() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("aes_key", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取AES私钥证书失败，请先配置AES私钥证书", "GetStore_11", "ebg-note-banks-cmb-opa", new Object[0]));
        } else {
            CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
            byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
            return getKey(fileContent);
        }
    }

    /**
     * Looked up by bank version only, not by login, so the error message asks the platform
     * administrator to configure it rather than the user.
     */
    public static String getBank() {
        CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_public_certInfo");
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置银行公钥证书。", "GetStore_1", "ebg-note-banks-cmb-opa", new Object[0]));

        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    /**
     * Same steps as getAES, with config ID rsa_key.
     */
    public static String getRSA() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("rsa_key", RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取RSA私钥证书失败，请先配置RSA私钥证书。", "GetStore_2", "ebg-note-banks-cmb-opa", new Object[0]));

        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);

    }

    /**
     * Same lookup as getBank, but for the plateForm_private_certInfo record.
     */
    public static String getPlateFormRSA() {
        CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_private_certInfo");
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置平台级RSA私钥证书。", "GetStore_3", "ebg-note-banks-cmb-opa", new Object[0]));

        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * Content with version 0 is decoded with the JDK basic decoder, which throws on characters
     * outside the Base64 alphabet such as line breaks. Any other version uses commons-codec, which
     * skips such characters. The decoded bytes are stored back on the same CipherInfo, which is
     * returned.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    /**
     * Conversion is left to StringUtils.byteToString; nothing is trimmed or checked here.
     */
    private static String getKey(final byte[] fileContent) {
        final String cert = StringUtils.byteToString(fileContent);
        return cert;
    }

}
