/*
 * Identifies the GDB_DC bank version and declares no property items of its own:
 * getAllPropertyConfigItems builds a new, empty, mutable list on every call.
 */
package kd.ebg.note.banks.gdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 广发银行直联版 无业务配置项
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "GDB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList();
    }
}
