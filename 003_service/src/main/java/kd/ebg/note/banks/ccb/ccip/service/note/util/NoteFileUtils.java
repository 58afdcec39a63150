/*
 * Prepares and uploads batch files to the front proxy. getFileInfoNodes hashes the content, and
 * uploadFile POSTs the same content bytes to the proxy's file port and returns the file name the
 * proxy reports in BANKMSG. Both encode through fileCharset, so the hash matches the bytes sent
 * only if the fileEncoding parameter does not change between the two calls.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.CcbCcipMetaDataImpl;

/**
 * 批量文件: 按文件字符集(fileEncoding)计算 MD5, 经金蝶前置机的文件业务端口(frontProxy_Port)上传
 */
public class NoteFileUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteFileUtils.class);

    /**
     * Applied to connecting and to reading, one minute each.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    public FileInfoNode getFileInfoNodes(String fileContent, String fileName) {
        try {
            StringBuilder md5 = new StringBuilder();
            // Each digest byte is written as two lowercase hex digits, giving a 32-character MD5
            // string.
            for (byte b : MessageDigest.getInstance("MD5").digest(fileContent.getBytes(fileCharset()))) {
                md5.append(String.format("%02x", b));
            }
            return new FileInfoNode(fileName, fileContent, md5.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; it is wrapped
            // as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 上传文件, 返回前置机保存该文件所用的文件名(交易报文中引用)
     */
    public String uploadFile(FileInfoNode fileInfoNode) throws IOException {
        // Host is the ip parameter and port frontProxy_Port; the file name is URL-encoded as UTF-8
        // whatever the file charset is.
        String url = "http://" + RequestContextUtils.getBankParameterValue("ip") + ":"
                + RequestContextUtils.getBankParameterValue("frontProxy_Port") + "/upload?fileName="
                + URLEncoder.encode(fileInfoNode.getFileName(), "UTF-8");
        logger.info("上传文件至前置机：" + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // The output stream is closed before the reply is read, so the whole body is sent
            // first.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(fileInfoNode.getFileContent().getBytes(fileCharset()));
            }
            String rspStr;
            try (InputStream is = conn.getInputStream()) {
                rspStr = IOUtils.readFully(is);
            }
            // The reply is a Front message; on 0000 its BANKMSG holds the stored file name rather
            // than a bank message.
            CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
            if (!rsp.isSuccess()) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传失败，%1$s %2$s。",
                        "NoteFileUtils_0", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(), rsp.getResponseMessage()));
            }
            return rsp.getBankMsg();
        } finally {
            // Runs even when writing, reading or parsing throws, so the connection is always
            // released.
            conn.disconnect();
        }
    }

    private static Charset fileCharset() {
        String encoding = RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.FILE_ENCONDING);
        // An empty fileEncoding falls back to GBK; an unknown charset name makes Charset.forName
        // throw.
        return Charset.forName(StringUtils.isEmpty(encoding) ? "GBK" : encoding.trim());
    }
}
