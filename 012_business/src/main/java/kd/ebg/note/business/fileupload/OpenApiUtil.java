/*
 * Reads the settings the open API upload route needs from the object properties repository, each
 * looked up by its own attribute key under object name "receipt" and ID "common_business". The
 * three endpoint getters append fixed relative paths to the configured base URL after handleUrl
 * has adjusted it. The secret value is passed through AESUtil before it is returned. isUseOpenApi
 * treats a missing property as false, and any value other than a case-insensitive "true" also
 * gives false.
 */
package kd.ebg.note.business.fileupload;

import java.util.Objects;

import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.AESUtil;

public class OpenApiUtil {
    /**
     * These relative endpoint paths are appended to the base URL. As public, non-final static
     * fields they can be reassigned, and that changes every URL built from them afterwards.
     */
    public static String appTokenUrlCangqiong = "/api/getAppToken.do";
    public static String accessTokenUrl = "/api/login.do";
    public static String attachUrl = "/attachment/upload.do";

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

    public static String getAttachUrlCangqiong() {
        return getCosmicApiUrl() + attachUrl;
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

    public static String getAppSecuretCangqiong() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_app_securet", "receipt", "common_business");
        return AESUtil.unencryptedDesEncrypt(properties.getAttrValue(),"");
    }

    public static String getCosmicAccountId() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_account_id", "receipt", "common_business");
        return properties.getAttrValue();
    }

    public static String getUserCangqiong() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties properties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_user_name", "receipt", "common_business");
        return properties.getAttrValue();
    }


    /**
     * 苍穹配置地址处理：若地址在"//"之后不含路径部分，则在末尾追加/ierp，否则原样返回。
     *
     * @param url - 苍穹配置地址
     */
    public static String handleUrl(String url) {
        // A null URL gives an empty string, so the endpoint getters would produce bare relative
        // paths.
        if (!Objects.nonNull(url)) {
            return "";
        }
        String[] s = url.split("//");
        // Only input made up entirely of "//" sequences splits to an empty array, because trailing
        // empty strings are dropped, and such input is returned as it is.
        if (s.length < 1) {
            return url;
        }
        String str = s[s.length - 1];
        if (!str.contains("/")) {
            url = url + "/ierp";
        }
        return url;
    }
}
