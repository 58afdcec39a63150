/*
 * Holds three string values describing one attached file; only getters are declared, so each field
 * starts null here.
 */
package kd.ebg.note.common.entity.biz.file;

public class FileList {
    private String fileType;
    private String fileUrl;
    private String isFile;

    public FileList() {
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getIsFile() {
        return isFile;
    }
}
