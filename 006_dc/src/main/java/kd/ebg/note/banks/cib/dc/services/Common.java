/*
 * Static helpers for one bank's note services. Business dates are cached per bill number under a
 * prefixed key for a year, same-bank checks are delegated to SameBankUtil, and files can be hashed
 * to hex MD5. The instance method downloadFileFromBank3 fetches a contract file over HTTP from the
 * ip and fileport bank parameters and saves it locally.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;

/**
 * 兴业银行公共方法：票据业务时间（承兑日期）的缓存与存储、合同文件下载与MD5
 */
public class Common {

    /** 票号 -> 业务时间(yyyy-MM-dd) */
    public static final Map<String, String> appDateMap = new ConcurrentHashMap<>();

    /**
     * This prefix scopes the cache keys; for example, bill number B1 is stored under
     * CIB_DC_APPDATE_B1.
     */
    private static final String APP_DATE_KEY = "CIB_DC_APPDATE_";

    public static String findAppDate(String billNo) {
        return CosmicCache.get(APP_DATE_KEY + billNo);
    }

    public static void insertAppDate(String billNo, String appDate) {
        // Entries expire 365 days after insertion.
        CosmicCache.putWithExpire(APP_DATE_KEY + billNo, appDate, 365, TimeUnit.DAYS);
    }

    public static void deletAppDate(String billNo) {
        CosmicCache.delete(APP_DATE_KEY + billNo);
    }

    public static boolean isSameBank(String bankName, String bankVersionID) {
        // SameBankUtil receives the version ID first and the name second, which is the reverse of
        // this method's parameters; only a result of "1" counts as the same bank.
        return "1".equals(SameBankUtil.isSameBank(bankVersionID, bankName));
    }

    public static String getMD5(File file) {
        try {
            // The whole file is read into memory before hashing, so memory use grows with file
            // size.
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each byte as two lowercase hex digits and treats it as unsigned: 10
                // becomes 0a and -1 becomes ff, so a 16-byte digest yields 32 characters.
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 直接从前置机文件端口下载合同文件，返回本地文件路径
     */
    public String downloadFileFromBank3(String fileName, String fileId) {
        String charset = RequestContextUtils.getCharset();
        // Falls back to /mservice/temp/note when the contractPath bank parameter is empty.
        String filePath = RequestContextUtils.getBankParameterValue("contractPath");
        if (StringUtils.isEmpty(filePath)) {
            filePath = "/mservice/temp/note";
        }
        try {
            // Both query values are URL-encoded with the request charset, so names containing
            // spaces or non-ASCII characters stay intact in the query string.
            URL url = new URL("http://" + RequestContextUtils.getBankParameterValue("ip") + ":"
                    + RequestContextUtils.getBankParameterValue("fileport") + "/download?fileId="
                    + URLEncoder.encode(fileId, charset) + "&fileName=" + URLEncoder.encode(fileName, charset));
            File file = FileCommonUtils.getFileByPath(filePath, fileName);
            // Creates any missing parent directories, because Files.copy fails when the target
            // directory does not exist.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream is = connection.getInputStream()) {
                // REPLACE_EXISTING lets a repeated download of the same file name overwrite the
                // earlier copy, and try-with-resources closes the stream.
                Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file.getPath();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件下载失败", "Common_0", "ebg-note-banks-cib-dc"), e);
        }
    }
}
