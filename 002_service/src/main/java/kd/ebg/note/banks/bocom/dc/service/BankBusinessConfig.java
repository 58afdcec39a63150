/*
 * Declares the single business option of the Bank of Communications direct-connect note channel,
 * which chooses the interface used to query the back side of a note. getAllPropertyConfigItems
 * exposes this one item to the property framework, and getNOTEBACKINFO reads the value currently
 * set for it.
 */
package kd.ebg.note.banks.bocom.dc.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 交通银行直连版 支持如下配置
 *  BOCOM_DC_NOTEBACKINFO 票据背面信息查询接口（420102 / ZL420102）
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return BOCOMDCMetaDataImpl.BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(NOTEBACKINFO);
    }

    /**
     * Static accessor, so callers can read the setting without an instance; the value comes from
     * the shared static item.
     */
    public static String getNOTEBACKINFO() {
        return NOTEBACKINFO.getCurrentValue();
    }

    /**
     * ZL420102 is listed as the default. Source names and values are identical, so the stored
     * value is the transaction code itself.
     */
    private static final PropertyConfigItem NOTEBACKINFO = PropertyConfigItem.builder()
            .name(ResManager.loadKDString("票据背面信息查询接口", "BankBusinessConfig_0", "ebg-note-banks-bocom-dc"))
            .key("BOCOM_DC_NOTEBACKINFO")
            .desc(ResManager.loadKDString("票据背面信息查询接口:", "BankBusinessConfig_1", "ebg-note-banks-bocom-dc") + "\n" +
                    ResManager.loadKDString("1)ZL420102 票据历史信息查询，默认采用", "BankBusinessConfig_2", "ebg-note-banks-bocom-dc") + "\n" +
                    ResManager.loadKDString("2)420102 票面信息查询（背书人信息）", "BankBusinessConfig_3", "ebg-note-banks-bocom-dc"))
            .sourceNames(Lists.newArrayList("ZL420102", "420102"))
            .sourceValues(Lists.newArrayList("ZL420102", "420102"))
            .defaultValues(Lists.newArrayList("ZL420102"))
            .build();
}
