/*
 * Prepares the password and connection settings for electronic note requests. getEncry calls
 * getUserKey to find the stored public-key certificate for the current bank login and customer.
 * getCipherInfo Base64-decodes that record, and DesUtil decrypts it into key text. getEncry then
 * SM2-encrypts the password parameter with that key and writes the ciphertext back under the same
 * name. Protocol, port and charset are copied into the shared context parameters in the same step.
 */
package kd.ebg.note.banks.gdb.dc.services.util;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.gdb.dc.GdbDcMetaDataImpl;
import kd.ebg.note.banks.gdb.dc.services.util.encry.SMUtils;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

public class SMUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SMUtil.class);
    /**
     * This is resolved once, when the class loads, so the Spring context must be ready before
     * SMUtil is first used.
     */
    private static UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);

    /**
     * 用银行公钥以SM2加密用户密码，并设置字符集、协议和端口等通讯参数
     */
    public static void getEncry() {
        // GdbDcMetaDataImpl.PublicKey serves as the lookup key for the certificate record, and the
        // localized label is used only in the not-found error message.
        String ecnry = getUserKey(GdbDcMetaDataImpl.PublicKey, ResManager.loadKDString("\u94f6\u884c\u516c\u94a5", "SMUtil_0", "ebg-note-banks-gdb-dc",
                new Object[0]));

        // 获取用户密码
        String user = RequestContextUtils.getParameter().getBankParameter("PASSWORD");
        String result = "";
        // Any Throwable from encryption or from setting parameters is logged and rethrown as a
        // single service exception with a fixed message.
        try {
            result = SMUtils.sm2EncryptOperatorPwd(ecnry, user);
            ParameterImpl parameter = (ParameterImpl) EBContext.getContext().getParameter();
            parameter.setBankParameter("PASSWORD", result);

            //字符集
            String chatset = RequestContextUtils.getBankParameterValue(GdbDcMetaDataImpl.CHARSET_NOTE);
            // An empty or null note charset falls back to UTF-8. The same value is stored both as
            // the "charset" parameter and as the context charset name.
            if (StringUtils.isEmpty(chatset)) {
                chatset = "UTF-8";
            }

            String protocol = RequestContextUtils.getBankParameterValue(GdbDcMetaDataImpl.PROTOCOL_NOTE);
            // Protocol and port are copied exactly as read, with no default, so an empty value is
            // passed on unchanged.
            parameter.setBankParameter("exchangeProtocol", protocol);

            // 设置端口号
            String port = RequestContextUtils.getBankParameterValue(GdbDcMetaDataImpl.PORT_NOTE);
            parameter.setBankParameter("exchangePort", port);

            parameter.setBankParameter("charset", chatset);
            EBContext.getContext().setCharsetName(chatset);
        } catch (Throwable e) {
            logger.error(e.getMessage());
            logger.error("\u7528\u6237\u5bc6\u7801\u52a0\u5bc6\u5931\u8d25", e);
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("\u7528\u6237\u5bc6\u7801\u52a0\u5bc6\u5931\u8d25", "SMUtil_15", "ebg-note-banks-gdb-dc", new Object[0]));
        }
    }

    /**
     * 电票请求的地址和报文类型（同 CodelessNoteInfoImpl 等）：JSON，字符集为 getEncry 设定的电票字符集
     */
    public static void configFactory(ConnectionFactory factory) {
        factory.setUri("/CGBClient/BankAction");
        factory.setHttpHeader("Content-Type", "application/json;charset=" + RequestContextUtils.getCharset());
    }

    public static String getUserKey(String key, String name) {
        // The record is matched on key, bank login ID and customer ID. If nothing matches, the
        // code throws with the given name inserted into the message.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("\u83b7\u53d6%s\u5931\u8d25\uff0c\u8bf7\u5148\u914d\u7f6e\u5ba2\u6237\u516c\u94a5\u6587\u4ef6",
                    "SMUtil_5", "ebg-note-banks-gdb-dc", new Object[0]), name));
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption uses the record's own customer ID and certificate ID, together with the
        // cipher version parsed from its content.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());


        return getKey(fileContent);
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * 解析证书密文并进行base64解码
     *
     * @param data 提取文件的base64数据
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 is decoded with the JDK decoder, which throws on characters outside the Base64
        // alphabet. Other versions go through commons-codec, which ignores such characters
        // instead.
        if (0 == cipherInfo.getCipherVersion()) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

}
