/*
 * Configures the bank SDK for the current request and builds the endpoints it needs. init reads
 * the open id, app id, app key and certificate password from bank parameters, and takes the
 * service and file addresses from getURL and getFileURL. It loads both certificates from the user
 * certificate repository, decrypts them and registers the config under getTenantKey. Callers then
 * fetch the service with that same tenant key, so the two must agree. checkToken lets callers
 * discard the cached token after a failed call.
 */
package kd.ebg.note.banks.zsb.opa.services.utils;

import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.config.EntAppConfig;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.zsb.opa.ZsbOpaMetaDataImpl;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

public class SdkInit {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SdkInit.class);

    public static String getURL() {
        StringBuilder url = new StringBuilder();
        String ip = RequestContextUtils.getBankParameterValue("ip");//ip/域名

        String port = RequestContextUtils.getBankParameterValue("exchangePort");//端口号
        if (StringUtils.isNotEmpty(port)) {
            String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
            port = ("HTTPS".equals(protocol) && "443".equals(port)) ? "" : ("HTTP".equals(protocol) && "80".equals(port)) ? "" : ":" + port;
            String endUri = RequestContextUtils.getBankParameterValue("exchangeUri");//项目名
            url.append(protocol).append("://").append(ip).append(port).append(endUri).append("/");
            return url.toString();
        } else if (StringUtils.isEmpty(ip)) {
            // With no port, an empty ip falls back to the configured base URL parameter; otherwise
            // the ip value is returned as is, with no protocol or trailing slash added.
            return RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.baseurl);
        }
        return ip;
    }

    public static String getFileURL() {
        StringBuilder url = new StringBuilder();
        String ip = RequestContextUtils.getBankParameterValue("fileurl");//ip
        String port = RequestContextUtils.getBankParameterValue("filePort");//端口号
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        String endUri = RequestContextUtils.getBankParameterValue("file_uri");//项目名
        // Unlike getURL, any non-empty port is always appended, even 443 or 80, the exchange
        // protocol is reused, and there is no fallback when fileurl is empty.
        url.append(protocol).append("://").append(ip).append(StringUtils.isNotEmpty(port) ? ":" + port : "").append(endUri).append("/");
        return url.toString();
    }

    /**
     * Returns true or throws; any failure while loading certificates or creating the service is
     * logged and rethrown as a service exception carrying the cause.
     */
    public static boolean init() {
        String tenantKey = SdkInit.getTenantKey();
        EntAppConfig config = new EntAppConfig();
        String openid = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.openid);
        config.setOpenid(openid);
        String appid = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.appid);
        config.setAppid(appid);
        String appkey = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.appkey);
        config.setAppkey(appkey);
        //设置服务地址
        String baseurl = SdkInit.getURL();
        config.setBaseurl(baseurl);
        //设置文件服务地址
        String fileurl = SdkInit.getFileURL();
        config.setFileurl(fileurl);
        try {
            //设置客户私钥证书
            config.setCfcafile(getCfcaKey());
            String pwd = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.cfcaAcnum);
            config.setCfcapwd(pwd);
            //设置公钥证书
            config.setCerfile(getCerKey());
            // Registers the config under the tenant key; getMessage later calls getService with
            // only that key.
            ServiceBean.getService(config, tenantKey);
            logger.info("浙商sdk初始化完成");
        } catch (Throwable e) {
            logger.error("参数初始化异常", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("浙商sdk参数初始化异常：%1$s。", "SdkInit_0", "ebg-note-banks-zsb-opa", new Object[0]), e.getMessage()), e);
        }
        return true;
    }

    public static String getTenantKey() {
        // Joins the custom id and the bank login id with a hyphen, so custom id C01 and login L7
        // give C01-L7, and each customer and login pair gets its own SDK config.
        return String.format("%s-%s", RequestContextUtils.getCustomId(), RequestContextUtils.getRequestContext().getBankLoginID());
    }

    public static byte[] getCfcaKey() {
        // 根据银企直联ID查询对应的证书信息
        final UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // Looks up the private-key certificate stored for this bank login and customer under the
        // cfcafile config id; a missing record stops with a message asking for it to be configured
        // on the channel page.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                ZsbOpaMetaDataImpl.cfcafile,
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());
        if (null == certInfo) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取客户私钥证书失败，请先到银企连接通道配置页面配置私钥证书。", "SdkInit_1", "ebg-note-banks-zsb-opa", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        // getCipherInfo has already Base64-decoded the stored content; it is then decrypted with
        // the record's customer id and certificate id and the cipher version.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return fileContent;
    }

    /**
     * 获取客户端公钥证书
     */
    public static byte[] getCerKey() {
        final UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // Same steps as getCfcaKey, but for the public certificate stored under the cerfile config
        // id.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                ZsbOpaMetaDataImpl.cerfile,
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());

        if (null == certInfo) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取客户公钥证书失败，请先到银企连接通道配置页面配置公钥证书。", "SdkInit_2", "ebg-note-banks-zsb-opa", new Object[0]));
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());

        return fileContent;
    }

    private static CipherInfo getCipherInfo(String data) {
        final AESCipherSecurity aesCipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
        final CipherInfo cipherInfo = aesCipherSecurity.getCipherInfo(data);
        // Version 0 data goes through the JDK decoder, which rejects characters outside the Base64
        // alphabet; other versions use Commons Codec, which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    public static void checkToken(String token){
        // Clears the cached token when the one sent was empty or contains the text token;
        // otherwise the cached value stays.
        if(StringUtils.isEmpty(token) || token.contains("token")){
            FetchTokenUtils.clearToken();
        }
    }

}
