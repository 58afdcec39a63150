/*
 * Loads the key and certificate material for the ICBC API client, and builds both that client and
 * the gateway base URL from bank parameters in the current request context. Each key getter works
 * the same way. It finds a CertInfo by a fixed key name for the current bank login and custom ID,
 * then unwraps the stored content in getCipherInfo. It then decrypts the bytes with
 * DesUtil.decryptProxyCert and returns them as text, either directly or after Base64 encoding.
 * getClient uses the signType parameter to choose which getters run and which DefaultIcbcClient
 * constructor is used.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import com.icbc.api.DefaultIcbcClient;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

public class GetStore {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);

    /**
     * Resolved from the Spring context when the class is initialized, so that context must exist
     * before any method here is first called.
     */
    private static UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);

    public static String getPRI() {
        return getUserKey("private_key", ResManager.loadKDString("应用私钥", "GetStore_0", "ebg-note-banks-icbc-opa", new Object[0]));
    }
    public static String getPUB() {
        return getUserKey("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-note-banks-icbc-opa", new Object[0]));
    }
    /**
     * The SM getters go through getUserKeySM, which Base64-encodes .cer and .key files instead of
     * reading their bytes as text.
     */
    public static String getPUBSM() {
        return getUserKeySM("public_key", ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }
    public static String getCAPUBSM() {
        return getUserKeySM("ca_pub_sm_name", ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-note-banks-icbc-opa", new Object[0]));
    }
    public static String getCAPRISM() {
        return getUserKeySM("ca_pri_sm_name", ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-note-banks-icbc-opa", new Object[0]));
    }

    /**
     * The CA getters go through getCAUserKey, which Base64-encodes the decrypted bytes before
     * turning them into a string.
     */
    public static String getCAPUB() {
        return getCAUserKey("ca_pub_name", ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-note-banks-icbc-opa", new Object[0]));
    }
    public static String getCAPRI() {
        return getCAUserKey("ca_pri_name", ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-note-banks-icbc-opa", new Object[0]));
    }

    /**
     * The lookup uses the key name plus the bank login ID and custom ID of the current request, so
     * it must run inside a request context.
     */
    public static String getUserKeySM(String key,String name) {
        CertInfo certInfo = userCertRepository
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                        RequestContextUtils.getRequestContext().getBankLoginID(),
                        RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("获取%s失败，请先配置应用私钥文件。", "GetStore_10", "ebg-aqap-banks-icbc-opa", new Object[0])
                            , name ));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        // Decryption is tied to the certificate's own custom ID, cipher version and cert ID, so
        // content copied to another record will not decrypt the same way.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        String result = "";
        // The file-name suffix decides the output form: a .cer or .key file becomes Base64 text of
        // the raw bytes, and any other file name is read directly as text.
        if(!certInfo.getFileName().endsWith(".cer")&&!certInfo.getFileName().endsWith(".key")){
             result = getKey(fileContent);
        }else{
            result=new String(com.icbc.bcprov.org.bouncycastle.util.encoders.Base64.encode(fileContent));
        }
        return result;
    }

    /**
     * Returns "key", holding the Base64 text of the decrypted CA private key, and "pwd", holding
     * the stored certificate password. The password may be empty; getClient rejects that case.
     */
    public static Map<String, String> getCAPRIMap() {
        CertInfo certInfo = userCertRepository
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("ca_pri_name",
                        RequestContextUtils.getRequestContext().getBankLoginID(),
                        RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件", "GetStore_4", "ebg-note-banks-icbc-opa", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        String key = getKey(com.icbc.api.internal.util.codec.Base64.encodeBase64(fileContent));

        Map<String, String> result = new HashMap<>();
        result.put("key", key);
        result.put("pwd", certInfo.getCertPassword());

        return result;
    }

    public static String getCAUserKey(String key, String name) {
        CertInfo certInfo = userCertRepository
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                        RequestContextUtils.getRequestContext().getBankLoginID(),
                        RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件", "GetStore_4", "ebg-note-banks-icbc-opa", new Object[0])
                            , name ));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());

        return getKey(com.icbc.api.internal.util.codec.Base64.encodeBase64(fileContent));
    }

    /**
     * Unlike the CA and SM variants, this returns the decrypted bytes as text with no Base64 step,
     * so the stored file must already hold the key in text form.
     */
    public static String getUserKey(String key,String name) {
        CertInfo certInfo = userCertRepository
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
                        RequestContextUtils.getRequestContext().getBankLoginID(),
                        RequestContextUtils.getCustomId());
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("获取%s失败，请先配置应用私钥文件", "GetStore_10", "ebg-note-banks-icbc-opa", new Object[0])
                            , name ));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());

        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());

        return getKey(fileContent);
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * When exchangePort is blank, the ip parameter is returned as is, with no protocol or trailing
     * slash, and callers append their path directly to it.
     */
    public static String getBaseUrl() {

        String ip = RequestContextUtils.getBankParameterValue("ip");
        String port = RequestContextUtils.getBankParameterValue("exchangePort");
        if (StringUtils.isNotEmpty(port)) {
            String protocol = RequestContextUtils
                    .getBankParameterValue("exchangeProtocol");
            port = "HTTPS".equals(protocol) && "443".equals(port) ? ""
                    : ("HTTP".equals(protocol) && "80".equals(port) ? ""
                    : (":" + port));

            return protocol + "://" + ip + port + RequestContextUtils
                    .getBankParameterValue("exchangeUri")
                    + "/";
        } else {
            return ip;
        }
    }

    public static DefaultIcbcClient getClient() {
        String signType = RequestContextUtils.getBankParameterValue("signType");
        final String APP_ID =RequestContextUtils.getBankParameterValue("appId");

        // The gateway public key is fetched and checked for every sign type, including SM, which
        // later replaces it with its SM variant.
        String APIGW_PUBLIC_KEY = getPUB();

        if (StringUtils.isEmpty(APIGW_PUBLIC_KEY)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("网关公钥文件为空", "GetStore_7", "ebg-note-banks-icbc-opa", new Object[0]));
        }

        // Removes all whitespace, including line breaks, from the key text. The zero-length
        // matches of \s* are replaced with nothing and so change nothing.
        Pattern pattern = Pattern.compile("\\s*|\t");
        Matcher matcher = pattern.matcher(APIGW_PUBLIC_KEY);
        APIGW_PUBLIC_KEY = matcher.replaceAll("");

        // "EM-SM" is matched ignoring case, while the other sign types must match exactly. This
        // mode uses no local private key; signing parameters go to the client as em_sign_ip and
        // em_sign_port.
        if ("EM-SM".equalsIgnoreCase(signType)){
            String ip = RequestContextUtils.getBankParameterValue("em_sign_ip");
            String port = RequestContextUtils.getBankParameterValue("em_sign_port");

            logger.info("emSignIp - > {}",ip);
            logger.info("emSignPort - > {}",port);
            return new DefaultIcbcClient(APP_ID,"EM-SM",null,"UTF-8","json",APIGW_PUBLIC_KEY,
                        null,null,null,null,ip,port,"");
        }else if("CA".equals(signType) || "SM".equals(signType)){
            // The SM mode reads all three values through the SM getters and sets the SM gateway
            // public key with setIcbc_ca instead of passing it to the constructor.
            if("SM".equals(signType)){
                //sm签名读取证书与证书密码有点区别
                String CAPUB = getCAPUBSM();
                APIGW_PUBLIC_KEY = getPUBSM();
                String CAPRI = getCAPRISM();
                DefaultIcbcClient client = new DefaultIcbcClient(APP_ID,"CA-SM-ICBC",CAPRI,"UTF-8","json",null,
                        null,null,CAPUB,null);
                //SM网关公钥文件
                client.setIcbc_ca(APIGW_PUBLIC_KEY);
                return client;
            }
            // The CA mode needs the CA public key, the CA private key and a non-empty certificate
            // password, all taken from stored certificate records.
            String ca_pub = getCAPUB();
            Map<String,String> privateKeyMap = getCAPRIMap();
            String CAPRI = privateKeyMap.get("key");

            String ca_password = privateKeyMap.get("pwd");

            if (StringUtils.isEmpty(ca_password)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书密码为空", "GetStore_9", "ebg-note-banks-icbc-opa", new Object[0]));
            }
            DefaultIcbcClient client = new DefaultIcbcClient(APP_ID,CAPRI,APIGW_PUBLIC_KEY,ca_pub,ca_password);

            return client;
        }

        // Any other signType, including null, is passed to the client unchanged together with the
        // application private key and the gateway public key.
        final String PRI_KEY = getPRI();

        if (StringUtils.isEmpty(PRI_KEY)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应用私钥文件为空", "GetStore_8", "ebg-note-banks-icbc-opa", new Object[0]));
        }

        DefaultIcbcClient client = new DefaultIcbcClient(APP_ID,signType,PRI_KEY, APIGW_PUBLIC_KEY);

        return  client;
    }

    /**
     * Cipher version 0 decodes with the JDK Base64 decoder, which rejects characters outside the
     * Base64 alphabet such as line breaks. Other versions use commons-codec, which skips such
     * characters.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(java.util.Base64.getDecoder().decode(cipherInfo.getCipherData()));
        }
        else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }
}
