/*
 * Declares the ICBC_OPA bank version with a localized description and adds no items of its own.
 * getAllPropertyConfigItems returns whatever the inherited getBankAddtionalPropertyConfigItems
 * supplies.
 */
package kd.ebg.note.banks.icbc.opa.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 工商银行开放平台版业务配置：本版本没有自己的配置项
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "ICBC_OPA";
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("工行开放平台版配置类", "BankBusinessConfig_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
