/*
 * Uploads a local file and returns where it was stored, using one of two routes chosen on each
 * call by OpenApiUtil.isUseOpenApi. On the open API route, uploadFile gets an app token and trades
 * it for an access token. It then posts the file as multipart data to the attachment URL, with
 * that token in the query string, and returns the "url" field of the reply. Both tokens are kept
 * in CosmicCache under keys built from account ID plus app ID plus a suffix, so repeated uploads
 * skip the token requests while cached entries last. On the other route the file goes through the
 * platform attachment FileService, and the path it returns is passed back.
 */
package kd.ebg.note.business.fileupload;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class FileServerUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileServerUtil.class);


    /**
     * The result is whatever the chosen route reports as the stored file: the "url" field of the
     * open API reply, or the path returned by FileService. FileNotFoundException can only arise in
     * the FileService branch, where the file stream is opened directly. In the open API branch
     * every failure, including token errors, is logged with the file name and rethrown as a
     * service exception.
     */
    public static String uploadFile(String localPath, String fileName) throws FileNotFoundException {
        if (OpenApiUtil.isUseOpenApi()) {
            String appId = OpenApiUtil.getAppIdCangqiong();
            String url = OpenApiUtil.getAttachUrlCangqiong();
            String finalFileName = "";
            try {
                // The access token request needs an app token, so getAppToken runs first.
                // getAccessToken only uses that app token when its own cache entry is missing or
                // empty.
                String accessToken = getAccessToken(getAppToken());
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                sb.append("?access_token=");
                sb.append(accessToken);
                sb.append("&&appId=").append(appId);
                // 电子回单文件对应的标准对象
                sb.append("&&fId=").append("t_receipt_match_bill");
                StringBuilder sb2 = new StringBuilder();
                sb2.append(localPath);
                // The request URL carries the access token, app ID and fId in its query string.
                // The local path goes to upload twice: once as the value of the "url" text part
                // and once as the file to read.
                finalFileName = upload(sb.toString(), sb2.toString(), localPath, fileName);
            } catch (Exception e) {
                logger.error("上传失败-{}-{}", fileName, e.getMessage());
                throw EBExceiptionUtil.serviceException(e);
            }
            logger.info("文件{}已经上传,返回文件名：{}", localPath, finalFileName);
            return finalFileName;
        } else {
            logger.info("使用FileService服务上传文件");
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            // The FileItem is built from the file name, the local path and a new stream over the
            // local file. Opening that stream is where a missing file fails with
            // FileNotFoundException.
            FileItem fileItem = new FileItem(fileName, localPath, new FileInputStream(localPath));
            fileItem.setCreateNewFileWhenExists(true);
            String filePath = fileService.upload(fileItem);
            return filePath;
        }
    }

    /**
     * Returns the cached app token when CosmicCache holds a non-empty entry. On a miss it posts
     * appId, the decrypted secret and accountId as JSON to the app token URL, reads data.app_token
     * from the reply, and caches it with a timeout value of 60. That is much shorter than the 1800
     * given to the access token.
     */
    private static String getAppToken() {
        String appId = OpenApiUtil.getAppIdCangqiong();
        String appTokenUrl = OpenApiUtil.getAppTokenUrlFromCosmic();
        String appSecuret = OpenApiUtil.getAppSecuretCangqiong();
        String accountId = OpenApiUtil.getCosmicAccountId();
        // 缓存键：账套ID + 应用ID + app_token
        String cosmicAppTokenKey = accountId + appId + "app_token";
        // 优先从缓存中读取，若无，则调用苍穹接口重新获取
        try {
            String cosmicAppToken = CosmicCache.get(cosmicAppTokenKey);
            if (StringUtils.isEmpty(cosmicAppToken)) {
                try (CloseableHttpClient closeableHttpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(appTokenUrl);
                    JSONObject param = new JSONObject();
                    param.put("appId", appId);
                    param.put("appSecuret", appSecuret);
                    param.put("accountId", accountId);
                    StringEntity entity = new StringEntity(param.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    // 日志中不输出密钥
                    JSONObject logParam = (JSONObject) param.clone();
                    logParam.put("appSecuret", "******");
                    logger.info("发送请求获取AppToken-请求报文：" + logParam.toJSONString());
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    HttpResponse response = closeableHttpClient.execute(httpPost);
                    // 拿到返回的响应报文
                    String str = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文：" + str);
                    JSONObject json = JSONObject.parseObject(str);
                    // A reply without a data object is rejected, with the parsed JSON included in
                    // the message. A data object that lacks app_token fails on toString and is
                    // handled by the catch below like any other error.
                    JSONObject data = (JSONObject) json.get("data");
                    if (data==null) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回报文没data数据%s。",
                                "FileServerUtil_7",
                                "ebg-note-business"), json));
                    }
                    cosmicAppToken = data.get("app_token").toString();
                    int timeout = 60;
                    CosmicCache.cosmicCache.put(cosmicAppTokenKey, cosmicAppToken, timeout);
                    if (StringUtils.isEmpty(cosmicAppToken)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回错误：%s。",
                                "FileServerUtil_6",
                                "ebg-note-business"), str));
                    }
                } catch (Exception e) {
                    // Every failure in the request block, including the service exceptions thrown
                    // above, is wrapped here once and then again by the outer catch, so callers
                    // receive a nested service exception.
                    logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("苍穹返回错误：",
                            "FileServerUtil_0",
                            "ebg-note-business"), e);
                }
            }
            return cosmicAppToken;
        } catch (Exception e) {
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Follows the same cache-then-fetch pattern as getAppToken, keyed by account ID, app ID and
     * "access_token". On a miss it posts user, the given app token and accountId to the login URL,
     * then caches data.access_token with a timeout value of 1800. When a cached access token
     * exists, the appToken argument is not used.
     */
    private static String getAccessToken(String appToken) {
        String appId = OpenApiUtil.getAppIdCangqiong();
        String accessTokenUrl = OpenApiUtil.getAccessTokenUrlCangqiong();
        String accountId = OpenApiUtil.getCosmicAccountId();
        String user = OpenApiUtil.getUserCangqiong();
        // 缓存键：账套ID + 应用ID + access_token
        String cosmicAccessTokenKey = accountId + appId + "access_token";
        // 优先从缓存中读取，若无，则调用苍穹接口重新获取
        try {
            String cosmicAccessToken = CosmicCache.get(cosmicAccessTokenKey);
            if (StringUtils.isEmpty(cosmicAccessToken)) {
                try (CloseableHttpClient closeableHttpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(accessTokenUrl);
                    JSONObject param = new JSONObject();
                    param.put("user", user);
                    param.put("apptoken", appToken);
                    param.put("accountId", accountId);
                    StringEntity entity = new StringEntity(param.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    // 日志中不输出令牌
                    JSONObject logParam = (JSONObject) param.clone();
                    logParam.put("apptoken", "******");
                    logger.info("发送请求获取AccessToken-请求报文：" + logParam.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = closeableHttpClient.execute(httpPost);
                    // 拿到返回的响应报文
                    String str = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文：" + str);
                    JSONObject json = JSONObject.parseObject(str);
                    JSONObject data = (JSONObject) json.get("data");
                    // Here the missing-data message embeds the raw response text, whereas
                    // getAppToken embeds the parsed JSON.
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回报文没data数据%s。",
                                "FileServerUtil_7",
                                "ebg-note-business"), str));
                    }
                    cosmicAccessToken = data.get("access_token").toString();
                    int timeout = 1800;
                    CosmicCache.cosmicCache.put(cosmicAccessTokenKey, cosmicAccessToken, timeout);
                    if (StringUtils.isEmpty(cosmicAccessToken)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回错误：%s。",
                                "FileServerUtil_6",
                                "ebg-note-business"), str));
                    }
                } catch (Exception e) {
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("苍穹返回错误：",
                            "FileServerUtil_0",
                            "ebg-note-business"), e);
                }
            }
            return cosmicAccessToken;
        } catch (Exception e) {
            logger.error("获取accesstoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    // 调用上传文件接口。
    private static String upload(String requestUrl, String path, String localFilePath, String fileName) {
        // Posts the file as multipart data: part "file" holds the bytes under fileName, and text
        // part "url" holds path. The reply is accepted only when it is non-empty JSON whose status
        // is exactly "success", and its "url" field becomes the result.
        String name = null;
        try (CloseableHttpClient closeableHttpClient2 = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // 参数关联上传文件
            multipartEntityBuilder.addBinaryBody("file", FileCommonUtils.getFileByPath(localFilePath), ContentType.MULTIPART_FORM_DATA, fileName);
            // The text part declares UTF-8, so a path with non-ASCII characters is encoded in a
            // known charset.
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            multipartEntityBuilder.addTextBody("url", path, contentType);
            HttpEntity multipartEntity = multipartEntityBuilder.build();
            httpPost.setEntity(multipartEntity);
            HttpResponse response = closeableHttpClient2.execute(httpPost);
            // 拿到返回的响应报文
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            // An empty body is rejected before any JSON parsing, and the message names the path
            // that was sent.
            if (StringUtils.isEmpty(str)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹未返回数据",
                        "FileServerUtil_9",
                        "ebg-note-business"), path));
            }
            logger.info("上传文件响应报文：" + str);
            JSONObject json = JSONObject.parseObject(str);
            // If the status or url field is missing, or the body is not JSON, the exception is
            // thrown inside the try block and ends up as the generic upload exception below.
            if (!"success".equals(json.get("status").toString())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹返回报文:%2$s",
                        "FileServerUtil_8",
                        "ebg-note-business"), path, json.toJSONString()));
            }
            name = json.get("url").toString();
            return name;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("上传文件异常：", "FileServerUtil_5", "ebg-note-business", new Object[0]), e);
        }
    }
}
