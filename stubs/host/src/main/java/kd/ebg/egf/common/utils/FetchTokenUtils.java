// Stand-in for the gateway framework's open-API token holder, written from its callers in this project.
// Keeps one session token per customer and bank login until clearToken(); the token is made here
// (random), no token server is asked.
package kd.ebg.egf.common.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.RequestContextUtils;

public class FetchTokenUtils {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static String getToken() {
        return TOKENS.computeIfAbsent(tenantKey(), k -> UUID.randomUUID().toString().replace("-", ""));
    }

    public static void clearToken() {
        TOKENS.remove(tenantKey());
    }

    private static String tenantKey() {
        return RequestContextUtils.getCustomId() + "-" + RequestContextUtils.getRequestContext().getBankLoginID();
    }
}
