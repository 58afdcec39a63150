/*
 * Base class for a bank version's business settings. Subclasses name their version and list their
 * PropertyConfigItem entries, and they can use the shared yes/no lists and the notNull checker
 * defined here.
 */
package kd.ebg.note.common.framework.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 银行业务配置: 每个银行版本列出它的配置项, 配置项的值取自当前银行登录的配置.
 */
public abstract class BankPropertyConfig {

    /**
     * Index 0 is yes and index 1 is no, lining up with "true" and "false" in trueFalseEN. The two
     * lists can therefore serve as the display names and the values of one item.
     */
    protected static final List<String> trueFalseCN = Collections.unmodifiableList(Arrays.asList(
            ResManager.loadKDString("是", "BankPropertyConfig_0", "ebg-note-common"),
            ResManager.loadKDString("否", "BankPropertyConfig_1", "ebg-note-common")));

    protected static final List<String> trueFalseEN = Collections.unmodifiableList(Arrays.asList("true", "false"));

    protected static final List<String> defaultTrue = Collections.singletonList("true");

    /**
     * Rejects null, the empty string and whitespace-only text such as "  ".
     */
    protected static final PropertyChecker notNull = value -> value != null && !value.trim().isEmpty();

    public abstract String getBankVersionID();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public String getConfigDesc() {
        // Defaults to the version ID; subclasses may return a more readable description.
        return getBankVersionID();
    }

    /**
     * 各银行共用的附加配置项; 票据模块没有共用项, 返回可追加的空列表
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        // Returns a new mutable list on each call, so callers can add to it.
        return new ArrayList<>();
    }
}
