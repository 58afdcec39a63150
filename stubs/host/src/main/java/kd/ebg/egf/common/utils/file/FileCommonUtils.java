// Stand-in for the gateway framework's file helper, written from its callers in this project.
package kd.ebg.egf.common.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCommonUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileCommonUtils.class);

    /** refuses a path that climbs out of its folder ("..") or holds a NUL */
    public static String checkPath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw new IllegalArgumentException("path may not contain '..': " + path);
            }
        }
        if (path.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("path may not contain NUL: " + path);
        }
        return path;
    }

    public static File getFileByPath(String path) {
        return new File(checkPath(path));
    }

    public static File getFileByPath(String dir, String fileName) {
        return new File(checkPath(dir), checkPath(fileName));
    }

    /** writes the decoded base64 text to the file (parent folders made); false if it fails */
    public static boolean base64ToFile(String base64, String filePath) {
        try {
            File file = getFileByPath(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                logger.error("cannot create folder {}", parent);
                return false;
            }
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(base64));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            logger.error("cannot write base64 file {}", filePath, e);
            return false;
        }
    }
}
