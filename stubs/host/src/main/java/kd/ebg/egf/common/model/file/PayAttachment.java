// Stand-in for the gateway framework's payment attachment, written from its callers in this project.
package kd.ebg.egf.common.model.file;

import java.time.LocalDateTime;

public class PayAttachment {

    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String bankBatchSeqID;
    private String bankDetailSeqID;
    private String downloadUrl;
    private String filePath;
    private String fileName;
    private int status;
    private String statusName;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;
    private String bankRefID;
    private int enable;
    private String queryImplClassName;
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;
    private String reversed1;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getBankRefID() {
        return bankRefID;
    }

    public void setBankRefID(String bankRefID) {
        this.bankRefID = bankRefID;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }
}
