/*
 * Provides shared plumbing for bank attachment upload handlers, whose subclasses supply pack and
 * parse for the bank's own message format. prepareAttachment first makes sure each attachment
 * exists on local disk, fetching missing files over OpenAPI with cached app and access tokens or
 * through the attachment file service. Uploads then read the local file from
 * getOverseaAttachmentPath. They push it over SFTP (getChannelSftp then uploadToBankBySFTP), as a
 * multipart HTTP POST, or through the framework connection in sendAndRecvMsg. Local directories
 * are keyed by the customer id from EBContext and are created when missing, and setUploadStatus
 * writes the outcome back onto each PayAttachment.
 */
package kd.ebg.note.business.file;

import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.status.AttachmentState;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 文件上传下载公共方法类
 *
 */
public abstract class AbstractAttachmentImpl extends AbstractBankXmlImpl {

    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractAttachmentImpl.class);

    /**
     * Fixed browser-style User-Agent string, passed to the attachment file service when
     * downloading in downloadFileFromFileServer.
     */
    public final String userAgent =
            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";

    /**
     * 打包附件上传报文
     * @param payAttachment
     * @return
     */
    public abstract String pack(PayAttachment payAttachment);

    /**
     * 解析附件上传返回报文
     * @param payAttachment
     * @param responseString
     */
    public abstract void parse(PayAttachment payAttachment, String responseString);

    /**
     * Reads host, port, key file name, user and password from the bank parameters and opens an
     * SFTP channel with an empty key passphrase. Connection failures are logged and yield null, so
     * callers must check the result before use. The caller owns the returned channel and its
     * session.
     */
    protected ChannelSftp getChannelSftp() {
        ChannelSftp channelSftp = null;
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String ftpIP = parameter.getBankParameter("upload_sftp_ip");//ftp地址
        String ftpPortStr = parameter.getBankParameter("upload_sftp_port");//ftp端口
        String ftpCertPath = parameter.getBankParameter("upload_sftp_cert_path");//ftp证书
        String ftpUserName = parameter.getBankParameter("upload_sftp_user"); // 用户名
        String ftpPassword = parameter.getBankParameter("upload_sftp_cipher"); // 密码
        // Parsed outside the try block, so a missing or non-numeric port setting throws
        // NumberFormatException to the caller instead of returning null.
        int ftpPort = Integer.parseInt(ftpPortStr);

        try {
            // The configured cert path is passed as a file name and is resolved under the
            // per-customer cert directory inside startConnect.
            channelSftp = startConnect(ftpIP, ftpPort, ftpUserName, ftpPassword, ftpCertPath, "");
        } catch (JSchException | IOException e) {
            logger.error("sftp连接异常", e);
        }
        return channelSftp;
    }

    /**
     * Key authentication is set up only when a key file name is given and getFtpCert finds stored
     * content for it. Otherwise the session relies on the password alone. A password, when
     * non-empty, is set as well, so both may be offered. The connect wait is 30 seconds and the
     * socket timeout is 600000 ms (10 minutes). The channel is returned already connected, and its
     * session stays open until the caller disconnects it.
     */
    public ChannelSftp startConnect(String host, int port, String username, String ftpPassword, String ftpCertFileName,
                                    String ftpCertPassword) throws JSchException, IOException {

        //定义JSch对象
        JSch jsch = new JSch();
        logger.info("准备建立SFTP连接。");
        if (!StringUtils.isEmpty(ftpCertFileName)) {
            String ftpCert = getFtpCert();
            if (StringUtils.isNotEmpty(ftpCert)) {
                // Both the existence check and ftpCertPath use the name as given, while the write
                // target strips any directory part with FilenameUtils.getName. For a plain name
                // such as key.pem under cert dir /app/cert/C1, all three resolve to
                // /app/cert/C1/key.pem.
                File cert = FileCommonUtils.getFileByPath(getFtpCertPath(), ftpCertFileName);
                String ftpCertPath = getFtpCertPath() + File.separator + ftpCertFileName;
                File certFile = new File(FileCommonUtils.checkPath(getFtpCertPath() + File.separator), FilenameUtils.getName(ftpCertFileName));
                // The stored content is written only when no file exists yet, so a key file
                // already on disk is reused as is.
                if (!cert.exists()) {
                    logger.info("证书不存在，开始保存到对应目录:" + ftpCertPath);
                    FileUtils.write(certFile, ftpCert, StandardCharsets.UTF_8);
                    File fileByPath = FileCommonUtils.getFileByPath(ftpCertPath);
                    if (fileByPath.exists()) {
                        logger.info("证书保存成功");
                    }
                }
                // An empty passphrase means the key is loaded without one, which is always the
                // case when called from getChannelSftp.
                if (StringUtils.isEmpty(ftpCertPassword)) {
                    jsch.addIdentity(ftpCertPath);
                } else {
                    jsch.addIdentity(ftpCertPath, ftpCertPassword);
                }
            }
        }
        //定义sftp会话
        Session session = jsch.getSession(username, host, port);
        //设置主机key配置
        session.setConfig("StrictHostKeyChecking", "no");
        //设置超时
        session.setTimeout(10 * 60 * 1000);
        // An empty password is skipped rather than set, leaving authentication to the key
        // identity.
        if (!StringUtils.isEmpty(ftpPassword)) {
            session.setPassword(ftpPassword);
        }
        //正式发起连接
        session.connect(30 * 1000);
        //通过session建立连接通道
        Channel channel = session.openChannel("sftp");
        //正式连接sftp服务器
        channel.connect();
        //强制类型转化
        ChannelSftp sftp = (ChannelSftp) channel;
        logger.info("Connected to " + host + ".");

        return sftp;
    }

    /**
     * Looks up the key record under the fixed config id ftp_cert_path for the current bank login
     * id and customer id from the request context. It returns null when there is none, which makes
     * startConnect skip key authentication. Otherwise it decodes the stored payload, decrypts it
     * with the customer id, cipher version and cert id, and turns the bytes into the key text.
     */
    private String getFtpCert() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("ftp_cert_path", RequestContextUtils.getRequestContext()
                .getBankLoginID(), RequestContextUtils.getRequestContext()
                .getCustomID());
        if (certInfo == null) {
            return null;
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * 分割文件内容
     *
     * @param data
     * @return
     */
    private CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 payloads use the JDK Base64 decoder, which throws IllegalArgumentException on
        // characters outside the alphabet such as line breaks. Other versions use commons-codec
        // decodeBase64, which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    /**
     * 从证书文件中得到key
     *
     * @param fileContent
     * @return
     */
    private String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * Builds the key file directory under the process working directory, creating it when missing.
     * For example, user.dir /app and customer C1 give /app/cert/C1. startConnect calls this
     * several times, and each call repeats the existence check.
     */
    private String getFtpCertPath() {
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        String storageRootPath = System.getProperty("user.dir");
        // 检查并创建路径
        checkAndCreatePath(storageRootPath + File.separator + "cert" + File.separator + customID);
        return storageRootPath + File.separator + "cert" + File.separator + customID;
    }

    /**
     * Changes into uploadDirectory and streams the local file overseaAttachmentPath/fileName to
     * the server under the same file name. Every failure is logged and reported as false rather
     * than thrown. The channel is left open for the caller to reuse or close.
     */
    protected boolean uploadToBankBySFTP(ChannelSftp channelSftp,String overseaAttachmentPath, String fileName, String uploadDirectory) {
        try {
            // An SftpException from cd, such as a missing remote directory, reaches the outer
            // SftpException handler.
            channelSftp.cd(uploadDirectory);
            // A missing local file raises FileNotFoundException, an IOException, which the outer
            // handler logs as file not found.
            try (FileInputStream fis = new FileInputStream(overseaAttachmentPath + File.separator + fileName)) {
                try {
                    // Any exception from put, including SftpException, is caught by the inner
                    // handler and returns false before the outer handlers are reached.
                    channelSftp.put(fis, fileName);
                    logger.info(String.format("上传文件%s成功!", fileName));
                    return true;
                } catch (Exception e1) {
                    logger.error("上传文件出错", e1);
                    return false;
                }
            }
        } catch (IOException e) {
            logger.error("找不到待上传文件" + overseaAttachmentPath, e);
            return false;
        } catch (SftpException e) {
            logger.error("SFTP上传异常。", e);
            return false;
        }
    }

    /**
     * 如果存在附件需要先下载到内置服务器上
     *
     * @param attachments
     */
    protected void prepareAttachment(List<PayAttachment> attachments) {
        // The OpenAPI switch is read once for the whole list. Only attachments whose file is
        // absent from the local attachment directory are downloaded, so a file already present
        // under the same name is reused. An empty list does nothing.
        boolean isUseOpenApi = OpenApiUtil.isUseOpenApi();
        attachments.forEach(payAttachment -> {
            String fileName = payAttachment.getFileName();
            String overseaAttachmentPath = getOverseaAttachmentPath(payAttachment.getBankVersionID());
            File file = FileCommonUtils.getFileByPath(overseaAttachmentPath, fileName);
            if (!file.exists()) {
                downloadFileFromFileServer(payAttachment, isUseOpenApi);
            }
        });
    }

    /**
     * Resolves to root, then bank version id, then the literal attachment segment, creating
     * directories along the way. For example, customer C1 and version V1 give
     * /note/C1/V1/attachment on Unix.
     */
    protected String getOverseaAttachmentPath(String bankVersionID) {
        return getPath(getStorageRootPath(), "attachment", bankVersionID);
    }

    /**
     * 存放表单的上传附件
     *
     * @return
     */
    private String getStorageRootPath() {
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        // This root is absolute from the file system root, unlike the key directory, which sits
        // under user.dir.
        checkAndCreatePath(File.separator + "note" + File.separator + customID);
        return File.separator + "note" + File.separator + customID;
    }

    private String getPath(String rootPath, String path, String bankVersionID) {
        StringBuilder sb = new StringBuilder();
        // The bank version id is appended before the path segment, so each bank version has its
        // own attachment folder.
        sb.append(rootPath).append(File.separator).append(bankVersionID).append(File.separator).append(path);
        String fixedPath = sb.toString();

        // 检查并创建路径
        checkAndCreatePath(fixedPath);
        return fixedPath;
    }

    /**
     * Creates the directory and any missing parents when the path does not exist. An exception
     * thrown while creating, such as a SecurityException, is rethrown as a service exception
     * naming the path.
     */
    private void checkAndCreatePath(String path) {
        File file = FileCommonUtils.getFileByPath(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("创建路径: %s发生异常。",
                                "AbstractAttachmentImpl_0", "ebg-note-business"),
                                path), e);
            }
        }
    }

    /**
     * Sends one multipart POST with the file localFilePath/fileName as a binary part named
     * binaryBodyName, plus each body entry as a UTF-8 text part. It returns the response body as a
     * string. body must not be null. Every failure, including the non-200 check below, is caught
     * by the outer handler and rethrown as a service exception carrying the inner message.
     */
    protected String uploadToBankByHttp(String requestUrl, String localFilePath, String fileName, String binaryBodyName, Map<String, String> body) {
        logger.info("文件上传请求地址：{}", requestUrl);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // 添加文件流
            builder.addBinaryBody(binaryBodyName, org.apache.commons.io.FileUtils.getFile(localFilePath + File.separator + fileName), ContentType.MULTIPART_FORM_DATA, fileName);
            // 添加文件参数
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            // Text parts are added in the map's iteration order.
            for(Map.Entry<String, String> entry : body.entrySet()){
                builder.addTextBody(entry.getKey(), entry.getValue(), contentType);
            }
            HttpEntity entity = builder.build();
            // 设置请求实体
            httpPost.setEntity(entity);
            // 发送 POST 请求并获取响应
            HttpResponse response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 is accepted, so other 2xx codes such as 201 or 204 are also treated
            // as upload failures.
            if (statusCode != 200) {
                logger.error("上传文件返回非200状态码:" + statusCode);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("上传文件异常，银行返回http状态码%s",
                                "AbstractAttachmentImpl_1", "ebg-note-business"),
                                statusCode));
            }
            HttpEntity responseEntity = response.getEntity();
            // Decoded with the charset from the response Content-Type, or the HttpClient default
            // when none is given.
            String responseStr = EntityUtils.toString(responseEntity);
            logger.info("上传文件响应报文：" + responseStr);
            return responseStr;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("上传文件异常：%s。",
                            "AbstractAttachmentImpl_2", "ebg-note-business"),
                            e.getMessage()), e);
        }
    }

    /**
     * Same flow as the file-path overload, but the file part comes from an in-memory byte array,
     * so no local file is needed.
     */
    protected String uploadToBankByHttp(String requestUrl, byte[] fileByte, String fileName, String binaryBodyName, Map<String, String> body) {
        logger.info("文件上传请求地址：{}", requestUrl);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // 添加文件流
            builder.addBinaryBody(binaryBodyName, fileByte, ContentType.MULTIPART_FORM_DATA, fileName);
            // 添加文件参数
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            for (Map.Entry<String, String> entry : body.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), contentType);
            }
            HttpEntity entity = builder.build();
            // 设置请求实体
            httpPost.setEntity(entity);
            // 发送 POST 请求并获取响应
            HttpResponse response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            // Same rule as the file variant: any status other than exactly 200 fails the upload.
            if (statusCode != 200) {
                logger.error("上传文件返回非200状态码:" + statusCode);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("上传文件异常，银行返回http状态码%s",
                                "AbstractAttachmentImpl_1", "ebg-note-business"),
                                statusCode));
            }
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            logger.info("上传文件响应报文：" + responseStr);
            return responseStr;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("上传文件异常：%s。",
                            "AbstractAttachmentImpl_2", "ebg-note-business"),
                            e.getMessage()), e);
        }
    }

    /**
     * 从文件服务器下载附件
     *
     * @param payAttachment
     * @param isUseOpenApi
     */
    private void downloadFileFromFileServer(PayAttachment payAttachment, boolean isUseOpenApi) {
        // Saves one attachment to its bank-version attachment directory under fileName. With
        // OpenAPI enabled, it downloads from the attachment's downloadUrl using a platform access
        // token. Otherwise it goes through the attachment file service. Errors on either route are
        // rethrown as service exceptions carrying only the message text.
        String path = payAttachment.getFilePath();
        String fileName = payAttachment.getFileName();
        String overseaAttachmentPath = getOverseaAttachmentPath(payAttachment.getBankVersionID());
        if (isUseOpenApi) {
            // 通过openapi下载
            try {
                String customID = EBContext.getContext().getCustomID();
                // The app token is fetched or read from cache first because it is a request field
                // when a new access token has to be obtained.
                String accessToken = getAccessToken(customID, getAppToken(customID));
                StringBuilder requestUrlBuilder = new StringBuilder();
                // The token is appended with '&', so downloadUrl is expected to already carry a
                // query string; for example ...download?id=5 becomes
                // ...download?id=5&access_token=T.
                requestUrlBuilder.append(payAttachment.getDownloadUrl()).append("&access_token=").append(accessToken);
                logger.info("openapi下载附件请求url：{}", requestUrlBuilder.toString());
                OpenApiUtil.download(requestUrlBuilder.toString(), fileName, overseaAttachmentPath);
                logger.info("openapi下载附件成功,文件保存路径:" +
                        overseaAttachmentPath + File.separator + fileName);
            } catch (Throwable e) {
                logger.error("通过openapi下载附件异常", e);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("通过openapi下载附件异常%s",
                                "AbstractAttachmentImpl_3", "ebg-note-business"),
                                e.getMessage()));
            }
        } else {
            // 通过微服务下载
            FileService fs = FileServiceFactory.getAttachmentFileService();
            String orignalPath = path;
            // A path without any dot is treated as an encoded path and resolved to the real one.
            // The file name is then taken after the last slash, for example /a/b/report.pdf gives
            // report.pdf. Both values are written back onto the PayAttachment so later steps use
            // the real name.
            if (!path.contains(".")) {
                orignalPath = fs.getFileServiceExt().getRealPath(path);
                logger.info(String.format("附件路径%s是加密的，转换后获得原始路径：%s", path, orignalPath));
                fileName = orignalPath.substring(orignalPath.lastIndexOf("/") + 1);
                payAttachment.setFilePath(orignalPath);
                payAttachment.setFileName(fileName);
            }
            // The local output file is created before the download starts, named with the possibly
            // updated fileName.
            try (OutputStream out = new FileOutputStream(overseaAttachmentPath + File.separator + fileName)) {
                fs.download(orignalPath, out, userAgent);
                logger.info("从文件服务器下载文件成功，文件路径" +
                        overseaAttachmentPath + File.separator + fileName);
            } catch (Throwable e) {
                logger.error("从文件服务器下载文件异常", e);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("从文件服务器通过微服务下载文件异常%s",
                                "AbstractAttachmentImpl_4", "ebg-note-business"),
                                e.getMessage()));
            }
        }
    }

    // 获取苍穹app_token，优先读缓存
    private String getAppToken(String customNo) {
        // Returns the app token cached under customer id plus _aqap_app_token, and only sends a
        // request on a cache miss. The request carries the app id, the secret and an account id,
        // taken from configuration or else from the current RequestContext. The token is read from
        // data.app_token in the JSON reply and cached for 60 minutes. A missing data object, a
        // missing token or a failed call all end in a service exception.
        String appTokenKey = customNo + "_aqap_app_token";
        String appToken;
        try {
            appToken = CosmicCache.get(appTokenKey);
            logger.info("从redis获得的apptoken：" + appToken);
            if (StringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken");
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(OpenApiUtil.getAppTokenUrlFromCosmic());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", OpenApiUtil.getAppIdCangqiong());
                    jsonObject.put("appSecuret", OpenApiUtil.getAppSecuretCangqiong());
                    String accountId = OpenApiUtil.getCosmicAccountId();
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    // 日志中不输出应用密钥
                    JSONObject logJson = (JSONObject) jsonObject.clone();
                    logJson.put("appSecuret", "******");
                    logger.info("发送请求获取AppToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文：" + result);
                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(
                                String.format(ResManager.loadKDString("苍穹返回报文没data数据 %s。",
                                        "AbstractAttachmentImpl_6", "ebg-note-business"),
                                        responseJson));
                    }
                    appToken = data.get("app_token").toString();
                    // putIfAbsentWithExpire keeps any value another caller cached first, but this
                    // call still returns the token it just received.
                    CosmicCache.putIfAbsentWithExpire(appTokenKey, appToken, 60, TimeUnit.MINUTES);
                    if (StringUtils.isEmpty(appToken)) {
                        throw EBExceiptionUtil.serviceException(
                                String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。",
                                        "AbstractAttachmentImpl_5", "ebg-note-business"),
                                        result));
                    }

                } catch (Exception e) {
                    logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(
                            String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。",
                                    "AbstractAttachmentImpl_5", "ebg-note-business"),
                                    e.getMessage()), e);
                }
            }
        } catch (Exception e1) {
            logger.error("获取apptoken异常：{}", e1.getMessage());
            throw EBExceiptionUtil.serviceException(e1);
        }
        return appToken;
    }

    // 获取苍穹access_token，优先读缓存
    private String getAccessToken(String customNo, String appToken) {
        if (StringUtils.isEmpty(appToken)) {
            getAppToken(customNo);
        }
        // Access tokens are cached per customer for 1800 seconds (30 minutes), half the 60-minute
        // app token lifetime, so a cached app token is normally still valid when a new access
        // token is requested.
        String accessTokenKey = customNo + "_aqap_access_token";
        String accessToken;
        try {
            accessToken = CosmicCache.get(accessTokenKey);
            logger.info("从redis获得的accessToken：" + accessToken);
            if (StringUtils.isEmpty(accessToken)) {
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(OpenApiUtil.getAccessTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    // The request sends the configured user, the app token and the same account id
                    // fallback that getAppToken uses.
                    jsonObject.put("user", OpenApiUtil.getUserCangqiong());
                    jsonObject.put("apptoken", appToken);
                    String accountId = OpenApiUtil.getCosmicAccountId();
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    logger.info("发送请求获取AccessToken-请求报文：" + jsonObject.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文：" + result);
                    JSONObject responseJson = JSONObject.parseObject(result);
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(
                                String.format(ResManager.loadKDString("苍穹返回报文没data数据 %s。",
                                        "AbstractAttachmentImpl_6", "ebg-note-business"),
                                        result));
                    }
                    // The token is read from data.access_token. A JSON reply without data fails
                    // above, and a missing field raises NullPointerException, which the handler
                    // below wraps.
                    accessToken = data.get("access_token").toString();
                    CosmicCache.putIfAbsentWithExpire(accessTokenKey, accessToken, 1800, TimeUnit.SECONDS);
                    if (StringUtils.isEmpty(accessToken)) {
                        throw EBExceiptionUtil.serviceException(
                                String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。",
                                        "AbstractAttachmentImpl_5", "ebg-note-business"),
                                        result));
                    }

                } catch (Exception e) {
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(
                            String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。",
                                    "AbstractAttachmentImpl_5", "ebg-note-business"),
                                    e.getMessage()), e);
                }
            }
        } catch (Exception e1) {
            logger.error("获取accesstoken异常：{}", e1.getMessage());
            throw EBExceiptionUtil.serviceException(e1);
        }
        return accessToken;
    }

    /**
     * 设置状态字段
     *
     * @param payAttachment
     */
    protected void setUploadStatus(PayAttachment payAttachment, AttachmentState attachmentState,
                                   String bankStatus, String bankMsg) {
        // Maps the state's id to status, its English name to statusName and its Chinese name to
        // statusMsg. The bank's own status code and message are stored unchanged.
        payAttachment.setStatus(attachmentState.getId());
        payAttachment.setStatusName(attachmentState.getEnName());
        payAttachment.setStatusMsg(attachmentState.getCnName());
        payAttachment.setBankStatus(bankStatus);
        payAttachment.setBankMsg(bankMsg);
    }

    protected void setUploadStatus(List<PayAttachment> payAttachments, AttachmentState attachmentState,
                                   String bankStatus, String bankMsg) {
        // Gives every attachment in the list the same state and bank result. An empty list is left
        // unchanged.
        payAttachments.forEach(payAttachment -> {
            payAttachment.setStatus(attachmentState.getId());
            payAttachment.setStatusName(attachmentState.getEnName());
            payAttachment.setStatusMsg(attachmentState.getCnName());
            payAttachment.setBankStatus(bankStatus);
            payAttachment.setBankMsg(bankMsg);
        });
    }

    /**
     * 发送请求接收响应
     *
     * @param rqstStr
     * @return
     */
    protected String sendAndRecvMsg(String rqstStr) {
        // Sends one request over the framework connection and returns the raw response, moving the
        // context process flag from connection to connected to parse. A failure after the
        // connection opens becomes a pay-unknown exception, since the bank may already have the
        // request. Earlier failures become pay-fail exceptions.
        try {
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            openConnection(conn);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            String rsp;
            try (OutputStream os = getOutputStream(conn)) {

                send(os, rqstStr);

                // The output stream is closed before the input stream is obtained, so the request
                // is finished before recv waits for the reply. The try-with-resources closes it
                // once more.
                closeOutputStreamQuietly(os);

                try (InputStream is = getInputStream(conn)) {
                    String rspStr = recv(is);
                    // Parse is flagged only after recv returns, so a failure while receiving still
                    // reports the connected stage.
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);

                    closeInputStreamQuietly(is);

                    rsp = rspStr;
                }

            } catch (Throwable t) {
                String errorMsg = ResManager.loadKDString("附件上传请求报文发送后出现异常。",
                        "AbstractAttachmentImpl_7", "ebg-note-business");
                throw EBExceiptionUtil.payUnknownException(errorMsg, t);
            }

            return rsp;
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            // Exceptions raised once the connected or parse stage is reached are already
            // pay-unknown exceptions and are rethrown unchanged.
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTED
                    || EBContext.getContext().getProcessFlag() == PROCESS_PARSE) {
                throw (RuntimeException) e;
            }
            // For any flag other than connection or pack, the pay-fail exception carries an empty
            // message.
            String errorMsg = "";
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
                errorMsg = ResManager.loadKDString("创建附件上传连接时出现异常。",
                        "AbstractAttachmentImpl_8", "ebg-note-business");
            } else if (PROCESS_PACK == EBContext.getContext()
                    .getProcessFlag()) {

                errorMsg = ResManager.loadKDString("打包附件上传请求报文出现异常。",
                        "AbstractAttachmentImpl_9", "ebg-note-business");
            }

            throw EBExceiptionUtil.payFailException(errorMsg, e);
        }
    }

}
