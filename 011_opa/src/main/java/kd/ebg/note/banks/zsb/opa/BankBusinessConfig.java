/*
 * Property settings for the ZSB_OPA bank version: it reports that version ID and returns the
 * inherited additional property items, unchanged, as its complete item list.
 */
package kd.ebg.note.banks.zsb.opa;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "ZSB_OPA";
    }
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems();
        return allPropertyConfigItems;
    }
}
