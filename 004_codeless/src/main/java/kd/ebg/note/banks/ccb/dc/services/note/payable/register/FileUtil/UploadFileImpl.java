/*
 * Keeps only the part of a file name after its last slash or backslash.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil;

/**
 * 上传后外联平台返回的是带目录的文件名，交易中 SEND_FILE 送其标准文件名（目录之后的部分）
 */
public class UploadFileImpl {

    public String getinfo(String absoluteFileName) {
        // With no separator both indexes are -1, so the whole name is returned.
        return absoluteFileName.substring(Math.max(absoluteFileName.lastIndexOf('/'), absoluteFileName.lastIndexOf('\\')) + 1);
    }
}
