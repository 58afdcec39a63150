/*
 * Reads java.io.tmpdir on every call; if the folder is missing and mkdirs fails, an
 * IllegalStateException is thrown instead of returning a path.
 */
package kd.ebg.note.common.utils;

import java.io.File;

/**
 * 本地文件存储根目录: 临时目录/ebg-note-storage, 不存在时创建.
 */
public class FileStorageUtil {

    public static String getStorageRootPath() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "ebg-note-storage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create storage root " + dir);
        }
        return dir.getAbsolutePath();
    }
}
