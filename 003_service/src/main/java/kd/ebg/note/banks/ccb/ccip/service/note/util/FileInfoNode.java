/*
 * Immutable value handed from getFileInfoNodes to uploadFile: the upload file name, its text
 * content, and the lowercase hex MD5 of that content in the file charset.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

/**
 * 上传给前置机的批量文件: 文件名、文件内容及其 MD5
 */
public class FileInfoNode {

    private final String fileName;
    private final String fileContent;
    private final String md5;

    public FileInfoNode(String fileName, String fileContent, String md5) {
        this.fileName = fileName;
        this.fileContent = fileContent;
        this.md5 = md5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getMd5() {
        return md5;
    }
}
