// Stand-in for the gateway framework's description of one bank login config item, written from its callers in this project.
package kd.ebg.egf.common.model.bank.login;

import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

public class BankLoginConfig {

    private String key;
    private String name;
    private MultiLangEnumBridge mlName;
    private String desc;
    private List<MultiLangEnumBridge> mlDescs;
    private String defaultValue;
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    private boolean mustInput;
    private boolean advanced;
    private boolean encrypt;
    private boolean password;
    private boolean readOnly;
    private String inputType;
    private Integer minValueNum;
    private Integer maxValueNum;
    private String type;
    private ShowByFieldAndVal showByFieldAndVal;

    public BankLoginConfig(String key, String name, MultiLangEnumBridge mlName, String desc, List<MultiLangEnumBridge> mlDescs,
                    String defaultValue, List<String> sourceNames, List<MultiLangEnumBridge> mlSourceNames,
                    List<String> sourceValues, boolean mustInput, boolean advanced, boolean encrypt, String inputType) {
        this.key = key;
        this.name = name;
        this.mlName = mlName;
        this.desc = desc;
        this.mlDescs = mlDescs;
        this.defaultValue = defaultValue;
        this.sourceNames = sourceNames;
        this.mlSourceNames = mlSourceNames;
        this.sourceValues = sourceValues;
        this.mustInput = mustInput;
        this.advanced = advanced;
        this.encrypt = encrypt;
        this.inputType = inputType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMlDesc(MultiLangEnumBridge mlDesc) {
        this.mlDescs = Collections.singletonList(mlDesc);
    }

    public void setMlDescs(List<MultiLangEnumBridge> mlDescs) {
        this.mlDescs = mlDescs;
    }

    public void setShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
    }

    public BankLoginConfig set2ShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        this.showByFieldAndVal = showByFieldAndVal;
        return this;
    }

    public BankLoginConfig set2password() {
        this.password = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2Integer() {
        this.inputType = "integer";
        return this;
    }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public BankLoginConfig set2MinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
        return this;
    }

    public BankLoginConfig set2MaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
        return this;
    }
}
