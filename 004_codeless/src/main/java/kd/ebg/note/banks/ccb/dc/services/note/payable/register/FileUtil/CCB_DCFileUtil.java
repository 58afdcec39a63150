/*
 * Uploads a batch issue file to the platform's /upload endpoint and reports the stored name and an
 * MD5 of the content. The content is encoded once in the request charset and posted over an
 * exchange connection. The reply is checked for 000000, and only then is the name read from
 * TX_INFO/FILE_NAME and the digest computed.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;

import org.jdom2.Element;

/**
 * 批量出票文件上传到外联平台（前置机 /upload），按银行登录配置的字符集
 */
public class CCB_DCFileUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CCB_DCFileUtil.class);

    /**
     * @return 上传后外联平台上的文件名 fileName 与所传内容的 MD5；银行拒绝时为 null
     */
    public Map<String, String> uploadFileMD5(String fileName, String fileContent) {
        String rsp;
        byte[] data;
        try {
            // The same byte array is both sent and hashed, so the MD5 matches the bytes the bank
            // received rather than a re-encoding of the string.
            data = fileContent.getBytes(RequestContextUtils.getCharset());
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // The file name is URL-encoded as UTF-8 regardless of the charset used for the body.
            factory.setUri("/upload?fileName=" + URLEncoder.encode(fileName, "UTF-8"));
            IConnection connection = factory.createExchangeConnection();
            connection.openConnection();
            try (OutputStream os = connection.getOutputStream()) {
                os.write(data);
                os.flush();
                // The reply is read inside the output block, after the body has been written and
                // flushed.
                try (InputStream is = connection.getInputStream()) {
                    rsp = IOUtils.readFully(is);
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including an unsupported charset name, becomes a service exception
            // instead of a null result.
            throw EBExceiptionUtil.serviceException(e);
        }
        Element root = CCB_DC_Parser.parseString2Root(rsp);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        if (!"000000".equals(response.getResponseCode())) {
            logger.error("upload file fail: " + response.getResponseCode() + " " + response.getResponseMessage());
            // Callers must treat null as a rejected upload; the bank's code and message are only
            // logged.
            return null;
        }
        Map<String, String> map = new HashMap<>(2);
        // The name may include a directory part, which UploadFileImpl.getinfo strips.
        map.put("fileName", JDomUtils.getChildTextTrim(JDomUtils.getChildElement(root, "TX_INFO"), "FILE_NAME"));
        map.put("MD5", md5(data));
        return map;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte becomes two lowercase hex digits, so 16 digest bytes give 32
                // characters; 0x0a becomes "0a" and a byte of -1 becomes "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
