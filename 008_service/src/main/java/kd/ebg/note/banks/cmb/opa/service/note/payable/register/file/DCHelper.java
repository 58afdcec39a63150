/*
 * Sends a file upload as one multipart POST. The URL is built from bank parameters. Each
 * name=value pair of the form-encoded request string becomes a UTF-8 text part after URL decoding,
 * and the file follows as a binary part named file. The raw response body is returned as UTF-8
 * text, and an IOException becomes a service exception that carries its message.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register.file;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 招行开放平台文件上传: 把已组装(签名加密)的表单报文与文件一起以 multipart 发到 ip:exchangePort + exchangeUri, 返回银行响应原文
 */
public class DCHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DCHelper.class);

    public static String sendFileMsg(String reqContent, String filePath, String funcode) {
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        String uri = RequestContextUtils.getBankParameterValue("exchangeUri");
        String url = (StringUtils.isEmpty(protocol) ? "http" : protocol.toLowerCase()) + "://" + RequestContextUtils.getBankParameterValue("ip")
                + ":" + RequestContextUtils.getBankParameterValue("exchangePort") + (uri == null ? "" : uri);
        File file = new File(filePath);
        logger.info("招行文件上传[{}]：{} -> {}", funcode, file.getName(), url);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        try {
            // reqContent must be non-null and each pair must contain '='. A pair without it, or an
            // empty reqContent, gives indexOf -1, and substring then throws an unchecked exception
            // that the catch below does not handle.
            for (String pair : reqContent.split("&")) {
                int eq = pair.indexOf('=');
                // Only values are URL-decoded; names are used as they stand.
                builder.addTextBody(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"),
                        ContentType.create("text/plain", StandardCharsets.UTF_8));
            }
            builder.addBinaryBody("file", file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
            HttpPost post = new HttpPost(url);
            post.setEntity(builder.build());
            // try-with-resources closes both response and client, on return or on failure; a new
            // client is created for each call.
            try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
                return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // UnsupportedEncodingException from decoding is an IOException and is wrapped here
            // too; runtime exceptions pass through.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("附件上传异常：%s。", "DCHelper_0",
                    "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
    }
}
