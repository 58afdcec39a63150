// Stand-in for the gateway framework's client request header, written from its callers in this project.
package kd.ebg.egf.common.entity.base;

public class EBRequestHeader {

    private String bizType;
    private String subBizType;
    private String customId;
    private String currency;
    private long requestTime;
    private String clientName;
    private String clientVersion;
    private String requestSeqID;
    private String logRequestSeqID;
    private String logBizSeqID;
    private String extData;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getRequestSeqID() {
        return requestSeqID;
    }

    public void setRequestSeqID(String requestSeqID) {
        this.requestSeqID = requestSeqID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public void setLogRequestSeqID(String logRequestSeqID) {
        this.logRequestSeqID = logRequestSeqID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
