// Stand-in for the gateway framework's header of a bank request, written from its callers in this project.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankHeader {

    private String customerID;
    private String bankVersionID;
    private String bankLoginID;
    private String bankCurrency;
    private String bizType;
    private String subBizType;
    private String bizSeqID;
    private String logBizSeqID;
    private String requestSeqID;
    private String logRequestSeqID;
    private BankAcnt acnt;
    private String clientName;
    private String clientVersion;
    private String extData;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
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

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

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

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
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

    public BankAcnt getAcnt() {
        return acnt;
    }

    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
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

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
