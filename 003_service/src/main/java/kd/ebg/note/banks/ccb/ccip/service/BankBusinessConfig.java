/*
 * Registers the CCB_CCIP bank version with the property framework. getAllPropertyConfigItems
 * returns only the additional items the parent class supplies and adds none of its own.
 */
package kd.ebg.note.banks.ccb.ccip.service;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 建行企业现金管理直联版没有业务配置项
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CCB_CCIP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
