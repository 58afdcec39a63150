/*
 * Identifies this bank version as CEB_DC and declares no extra business property items.
 */
package kd.ebg.note.banks.ceb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 光大银行直联版：没有额外的业务配置项
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CEB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new empty list is returned on each call, so callers never share one instance.
        return Lists.newArrayList();
    }
}
