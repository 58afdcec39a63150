// Stand-in for the gateway framework's config input types, written from its callers in this project.
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    INTEGER("integer");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
