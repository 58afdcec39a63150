// Stand-in for the gateway framework's bank login config key, written from its callers in this project.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfigKey {

    private String customID;
    private String bankVersionId;
    private String bankLoginId;
    private String bankConfigId;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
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

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }
}
