// Stand-in for the gateway framework's bank account, written from its callers in this project.
package kd.ebg.egf.common.model.bank;

public class BankAcnt {

    private String accNo;
    private String accName;
    private String currency;
    private String bankVersionId;
    private String bankLoginId;
    private String bankName;
    private String bankAddress;
    private String cnaps;
    private String country;
    private String province;
    private String city;
    private String areaCode;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getCnaps() {
        return cnaps;
    }

    public void setCnaps(String cnaps) {
        this.cnaps = cnaps;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
