// Stand-in for ICBC's open-platform SDK client (com.icbc.api.DefaultIcbcClient), written from the calls of 010_service.
// It signs and encrypts nothing (the keys are taken and kept unused): it POSTs the request's biz content as JSON
// (UTF-8) to the request's service URL and builds the response object from the JSON that comes back.
package com.icbc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DefaultIcbcClient {

    private final String appId;

    public DefaultIcbcClient(String appId, String signType, String privateKey, String apigwPublicKey) {
        this.appId = appId;
    }

    /** CA signing */
    public DefaultIcbcClient(String appId, String privateKey, String apigwPublicKey, String ca, String password) {
        this.appId = appId;
    }

    public DefaultIcbcClient(String appId, String signType, String privateKey, String charset, String format,
                             String apigwPublicKey, String encryptType, String encryptKey, String ca, String password) {
        this.appId = appId;
    }

    /** EM-SM: signed by a signing server at emSignIp:emSignPort */
    public DefaultIcbcClient(String appId, String signType, String privateKey, String charset, String format,
                             String apigwPublicKey, String encryptType, String encryptKey, String ca, String password,
                             String emSignIp, String emSignPort, String emProduct) {
        this.appId = appId;
    }

    /** the gateway's SM certificate */
    public void setIcbc_ca(String icbcCa) {
        // nothing is verified
    }

    public <T extends IcbcResponse> T execute(AbstractIcbcRequest<T> request) throws IcbcApiException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getServiceUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("app_id", appId);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JSON.toJSONString(request.getBizContent()).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (status != 200) {
                throw new IOException("HTTP " + status + ": " + body);
            }
            return JSON.parseObject(body, request.responseType(), Feature.SupportNonPublicField);
        } catch (IOException | RuntimeException e) {
            throw new IcbcApiException(e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
