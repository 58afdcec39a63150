/*
 * Reports this bank version's ID and offers no configurable property items.
 */
package kd.ebg.note.banks.citic.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 中信银行直联版 业务配置: 暂无配置项
 */
public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "CITIC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Returns a fresh empty mutable list, so a caller that adds to it does not affect later
        // calls.
        return Lists.newArrayList();
    }
}
