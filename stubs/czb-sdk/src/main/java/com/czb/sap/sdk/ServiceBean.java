// Stand-in for CZB's (浙商银行) open-API SDK, which no registry serves, written from 011_opa's callers: one service
// per tenant, set up from its EntAppConfig; invoke() really POSTs {"header":{...},"body":{...}} as JSON (UTF-8) to
// the configured baseurl and builds ApiRspData from the JSON that comes back. It signs and encrypts nothing.
package com.czb.sap.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.czb.sap.sdk.config.EntAppConfig;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceBean {

    private static final Map<String, ServiceBean> SERVICES = new ConcurrentHashMap<>();

    private final EntAppConfig config;

    private ServiceBean(EntAppConfig config) {
        this.config = config;
    }

    /** Sets the tenant's service up (again) from its settings. */
    public static ServiceBean getService(EntAppConfig config, String tenantKey) {
        if (config.getBaseurl() == null || !config.getBaseurl().startsWith("http")) {
            throw new IllegalArgumentException("baseurl must be an http(s) address: " + config.getBaseurl());
        }
        ServiceBean service = new ServiceBean(config);
        SERVICES.put(tenantKey, service);
        return service;
    }

    public static ServiceBean getService(String tenantKey) {
        ServiceBean service = SERVICES.get(tenantKey);
        if (service == null) {
            throw new IllegalStateException("SDK not initialised for " + tenantKey);
        }
        return service;
    }

    public ApiRspData invoke(ApiHeader header, Map<String, Object> body) {
        JSONObject head = (JSONObject) JSON.toJSON(header);
        head.put("appid", config.getAppid());
        head.put("openid", config.getOpenid());
        JSONObject request = new JSONObject();
        request.put("header", head);
        request.put("body", body);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.getBaseurl() + header.getMsgtype()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
            String text = answer.toString("UTF-8");
            if (status != 200) {
                throw new IllegalStateException("HTTP " + status + " from " + config.getBaseurl() + ": " + text);
            }
            return JSON.parseObject(text, ApiRspData.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
