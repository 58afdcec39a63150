/*
 * Holds the descriptive metadata of a bank version, built field by field through the nested
 * Builder. Only bankVersionID has a getter, and BankBundleManager uses it as the key under which a
 * bank's plugin is stored.
 */
package kd.ebg.note.common.framework.bank.meta;

import java.util.List;

public class BankVersionMetaInfo {

    private String bankShortName;
    private String bankName;
    private String bankVersionID;
    private String bankVersionName;
    private String description;
    private List<String> keyNames;
    /**
     * Stays at the int default 0 unless the builder sets it.
     */
    private int concurrentCount;

    public static Builder builder() {
        return new Builder();
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance. build therefore returns the same
         * object every time, and a setter called after build changes a result that has already
         * been handed out.
         */
        private final BankVersionMetaInfo info = new BankVersionMetaInfo();

        public Builder bankShortName(String bankShortName) {
            info.bankShortName = bankShortName;
            return this;
        }

        public Builder bankName(String bankName) {
            info.bankName = bankName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            info.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankVersionName(String bankVersionName) {
            info.bankVersionName = bankVersionName;
            return this;
        }

        public Builder description(String description) {
            info.description = description;
            return this;
        }

        public Builder keyNames(List<String> keyNames) {
            // Stores the list reference as given, so later changes to the caller's list show
            // through here.
            info.keyNames = keyNames;
            return this;
        }

        public Builder concurrentCount(int concurrentCount) {
            info.concurrentCount = concurrentCount;
            return this;
        }

        public BankVersionMetaInfo build() {
            return info;
        }
    }
}
