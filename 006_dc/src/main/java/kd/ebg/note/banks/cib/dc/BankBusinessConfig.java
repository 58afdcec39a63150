/*
 * Declares the two business options of the CIB direct-connect note channel, how the bill is issued
 * and which channel is used for discounting, and hands them to the framework through
 * getAllPropertyConfigItems under the version ID that CIBDCMetaDataImpl reports. The static
 * helpers isOnlineRegister and isOnlinDiscount read each item's current value and return true only
 * when it is "online". The defaults point in opposite directions: issuing defaults to "online",
 * while discounting defaults to "normal", so with no configuration the first helper returns true
 * and the second returns false.
 */
package kd.ebg.note.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

/**
 * 兴业银行直连版 支持如下配置
 *  CIB_DC_ISONLINE 银票出票方式（在线融资/普通）
 *  CIB_DC_DISOUNT_TYPE 银票贴现通道（普通贴现/兴e贴）
 */
public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {

        // Reusing the metadata class's constant keeps these options attached to the same bank
        // version the framework registers, so the two classes cannot drift apart.
        return CIBDCMetaDataImpl.BANK_VERSION_ID;

    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {

        // Only the items listed here are exposed for configuration; an item declared below but
        // left out of this list would never be shown or read through the framework.
        return Lists.newArrayList(new PropertyConfigItem[]{
                CIB_DC_ISONLINE,
                CIB_DC_DISOUNT_TYPE
        });

    }

    public static boolean isOnlineRegister()
    {
        String currentValue = CIB_DC_ISONLINE.getCurrentValue();
        // Comparing from the literal side gives false, not an exception, when the current value is
        // null; both "normal" and null therefore mean ordinary issuing.
        return "online".equals(currentValue);
    }

    public static boolean isOnlinDiscount()
    {
        String currentValue = CIB_DC_DISOUNT_TYPE.getCurrentValue();
        // For this item "online" is the second source value, the 兴e贴 channel; the default "normal"
        // makes this return false.
        return "online".equals(currentValue);
    }

    /*---配置项定义---*/

    private static final PropertyConfigItem CIB_DC_ISONLINE = PropertyConfigItem.builder()
            .name(ResManager.loadKDString("银票出票方式", "BankBusinessConfig_0", "ebg-note-banks-cib-dc"))
            .key("CIB_DC_ISONLINE")
            .desc(ResManager.loadKDString("银票出票方式:","BankBusinessConfig_6", "ebg-note-banks-cib-dc")+"\n"+
                    ResManager.loadKDString("1)在线融资出票，默认采用","BankBusinessConfig_7", "ebg-note-banks-cib-dc")+"\n"+
                    ResManager.loadKDString("2)普通出票","BankBusinessConfig_8", "ebg-note-banks-cib-dc")
            )
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("在线融资","BankBusinessConfig_4", "ebg-note-banks-cib-dc"),
                    ResManager.loadKDString("普通","BankBusinessConfig_5", "ebg-note-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("online", "normal"))
            .defaultValues(Lists.newArrayList("online"))
            .build();

    /**
     * Names and values pair by position, so the first display name maps to "normal" and the second
     * to "online", the reverse of the order used in CIB_DC_ISONLINE.
     */
    private static final PropertyConfigItem CIB_DC_DISOUNT_TYPE = PropertyConfigItem.builder()
            .name(ResManager.loadKDString("银票贴现通道", "BankBusinessConfig_10", "ebg-note-banks-cib-dc"))
            .key("CIB_DC_DISOUNT_TYPE")
            .desc(ResManager.loadKDString("银票贴现通道:","BankBusinessConfig_11", "ebg-note-banks-cib-dc")+"\n"+
                    ResManager.loadKDString("1)普通贴现，默认采用","BankBusinessConfig_12", "ebg-note-banks-cib-dc")+"\n"+
                    ResManager.loadKDString("2)兴e贴","BankBusinessConfig_13", "ebg-note-banks-cib-dc")
            )
            .sourceNames(Lists.newArrayList(ResManager.loadKDString("普通贴现","BankBusinessConfig_14", "ebg-note-banks-cib-dc"),
                    ResManager.loadKDString("兴e贴","BankBusinessConfig_15", "ebg-note-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("normal", "online"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();

}
