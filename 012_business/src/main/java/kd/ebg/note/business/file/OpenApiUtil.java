/*
 * Reads the settings for calling an open API, all stored as object properties with object name
 * receipt and ID common_business. It also downloads a file from a URL into a local folder. The URL
 * getters join the cosmic_api_url property, normalised by handleUrl, to a fixed path. Every getter
 * except isUseOpenApi dereferences the lookup result directly, so the property must exist or a
 * NullPointerException follows.
 */
package kd.ebg.note.business.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

public class OpenApiUtil {
    public static String appTokenUrlCangqiong = "/api/getAppToken.do";
    public static String accessTokenUrl = "/api/login.do";

    /**
     * A missing property means false. Otherwise Boolean.parseBoolean applies, so any value other
     * than true, in any letter case, gives false.
     */
    public static boolean isUseOpenApi() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("isUseOpenApi", "receipt", "common_business");
        if (properties == null) {
            return false;
        }
        return Boolean.parseBoolean(properties.getAttrValue());
    }

    public static String getAppTokenUrlFromCosmic() {
        return getCosmicApiUrl() + appTokenUrlCangqiong;
    }

    public static String getAccessTokenUrlCangqiong() {
        return getCosmicApiUrl() + accessTokenUrl;
    }

    private static String getCosmicApiUrl() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_api_url", "receipt", "common_business");
        return handleUrl(properties.getAttrValue());
    }

    public static String getAppIdCangqiong() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_app_id", "receipt", "common_business");
        return properties.getAttrValue();
    }

    /**
     * The stored value is passed through AESUtil.unencryptedDesEncrypt before it is returned, so
     * the property must hold the secret in the form that method reads.
     */
    public static String getAppSecuretCangqiong() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_app_securet", "receipt", "common_business");
        return AESUtil.unencryptedDesEncrypt(properties.getAttrValue(), "");
    }

    public static String getCosmicAccountId() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_account_id", "receipt", "common_business");
        return properties.getAttrValue();
    }

    public static Object getUserCangqiong() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_user_name", "receipt", "common_business");
        return properties.getAttrValue();
    }

    public static String handleUrl(String url) {
        if (!Objects.nonNull(url)) {
            return "";
        }
        String[] array = url.split("//");
        if (array.length < 1) {
            return url;
        }
        String second = array[array.length - 1];
        return !second.contains("/") ? url + "/ierp" : url;
    }


    public static void download(String urlStr,
                                 String fileName, String savePath) {
        try {
            // HTTPS is chosen when the URL contains https anywhere, not only in the scheme. Such
            // connections get a TLSv1.2 context built with the default key and trust managers.
            boolean https = urlStr.contains("https");
            URL url = new URL(urlStr);
            HttpURLConnection conn;
            if (https) {
                HttpsURLConnection connection = (HttpsURLConnection) url
                        .openConnection();
                SSLContext sc = null;
                sc = SSLContext.getInstance("TLSv1.2");
                // 使用默认的证书校验
                sc.init(null, null,
                        new SecureRandom());
                connection.setSSLSocketFactory(sc.getSocketFactory());
                conn = connection;
            } else {
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                conn = connection;
            }
            // 读取超时180秒，连接超时3秒
            conn.setReadTimeout(180000);
            conn.setConnectTimeout(3000);
            conn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

            // 得到输入流
            try (InputStream inputStream = conn.getInputStream()) {
                // 获取字节数组
                byte[] getData = readInputStream(inputStream);

                // 文件保存位置
                File saveDir = FileCommonUtils.getFileByPath(savePath);
                // The target folder is created, with its parents, when it is missing. The whole
                // body is held in memory and then written to fileName inside that folder,
                // overwriting any existing file.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                try (FileOutputStream fos = new FileOutputStream(saveDir
                        + File.separator + fileName)) {
                    fos.write(getData);
                }
            }
        } catch (Exception e) {
            // Any failure is rethrown as a service exception, including an HTTP error status that
            // getInputStream raises as an IOException.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The caller's try-with-resources
     * closes the input stream.
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            return bos.toByteArray();
        }
    }

}
