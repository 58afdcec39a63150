/*
 * Describes one configurable bank setting and resolves its current value. Both getters read the
 * raw value from the request context and pass it through checked. checked fills in the first
 * default, enforces mustInput and runs the checkers in order, and it throws a service exception on
 * the first violation. Items are assembled with the nested Builder.
 */
package kd.ebg.note.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 银行业务配置项. 当前值取自当前银行登录的配置值(RequestContextUtils.getBankParameterValue(key)),
 * 未配置时取默认值; 按账号配置的值存放在键 key + "." + accNo 下.
 */
public class PropertyConfigItem {

    private String key;
    private String name;
    private String desc;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlDesc;
    private List<String> sourceNames;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    /**
     * Only the first entry is used, as the fallback for a null or blank value.
     */
    private List<String> defaultValues = new ArrayList<>();
    /**
     * Run in list order; the first checker that returns false aborts with an error naming both the
     * key and the value.
     */
    private List<PropertyChecker> checkers = new ArrayList<>();
    private boolean mustInput;
    private boolean isAccNo;

    public static Builder builder() {
        return new Builder();
    }

    public String getCurrentValue() {
        return checked(RequestContextUtils.getBankParameterValue(key));
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. So "TRUE" gives true, while
     * "是", "1" or an unconfigured null give false.
     */
    public boolean getCurrentValueAsBoolean() {
        return Boolean.parseBoolean(getCurrentValue());
    }

    /**
     * For key "x" and object "123", a blank or whitespace-only value under "x.123" also falls back
     * to "x". Whichever value is chosen then goes through checked.
     */
    public String getCurrentValueWithObjectID(String objectID) {
        String value = RequestContextUtils.getBankParameterValue(key + "." + objectID);
        if (isEmpty(value)) {
            value = RequestContextUtils.getBankParameterValue(key);
        }
        return checked(value);
    }

    private String checked(String value) {
        // The default is applied before the mustInput test, so mustInput fails only when no
        // default exists either.
        if (isEmpty(value) && !defaultValues.isEmpty()) {
            value = defaultValues.get(0);
        }
        if (mustInput && isEmpty(value)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行业务配置项%s未配置。",
                    "PropertyConfigItem_0", "ebg-note-common"), key));
        }
        // A checker can receive null when nothing is configured and there is no default; notNull
        // rejects that case.
        for (PropertyChecker checker : checkers) {
            if (!checker.check(value)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行业务配置项%1$s的值%2$s不合法。",
                        "PropertyConfigItem_1", "ebg-note-common"), key, value));
            }
        }
        return value;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static class Builder {
        /**
         * The builder fills this single instance, so build returns the same object each time, and
         * setters called after build change it.
         */
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        /**
         * Replaces the initial empty list outright rather than adding to it. The same holds for
         * checkers.
         */
        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder checkers(List<PropertyChecker> checkers) {
            item.checkers = checkers;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder isAccNo(boolean isAccNo) {
            item.isAccNo = isAccNo;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
