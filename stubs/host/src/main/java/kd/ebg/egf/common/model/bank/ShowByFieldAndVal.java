// Stand-in for the gateway framework's "show this config when field has value" rule, written from its callers in this project.
package kd.ebg.egf.common.model.bank;

public class ShowByFieldAndVal {

    private final String field;
    private final String value;

    public ShowByFieldAndVal(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
