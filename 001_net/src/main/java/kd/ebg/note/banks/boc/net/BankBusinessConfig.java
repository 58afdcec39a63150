/*
 * Defines the bank properties for this BOC_NET version. There is one required yes/no item that
 * says whether interface calls keep a 5-second interval. getAllPropertyConfigItems exposes it, and
 * has5sInterval reads it at runtime.
 */
package kd.ebg.note.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyChecker;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "BOC_NET";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(
                BOC_NET_has_5s_interval
        );
    }

    /**
     * Returns false whenever the current bank login ID is "test", whatever the stored setting is.
     * Otherwise it returns the configured value, which defaults to true.
     */
    public static boolean has5sInterval(){
        if("test".equals(EBContext.getContext().getBankLoginID())){
            return false;
        }
        return BOC_NET_has_5s_interval.getCurrentValueAsBoolean();
    }

    /**
     * The item is required and takes its choices from trueFalseCN and trueFalseEN, with
     * defaultTrue as its default and a notNull checker. Because it is static, every caller shares
     * this single definition.
     */
    private static final PropertyConfigItem BOC_NET_has_5s_interval =
            PropertyConfigItem.builder()
                    .key("BOC_NET_has_5s_interval")
                    .name(ResManager.loadKDString("接口调用是否有5s间隔。","BankBusinessConfig_0", "ebg-note-banks-boc-net"))
                    .desc(ResManager.loadKDString("接口调用是否有5s间隔:","BankBusinessConfig_4", "ebg-note-banks-boc-net") + "\n" +
                            ResManager.loadKDString("1)是 ：默认方式，银行的限制","BankBusinessConfig_5", "ebg-note-banks-boc-net") + "\n" +
                            ResManager.loadKDString("2)否 ：可以跟银行沟通取消限制;.","BankBusinessConfig_6", "ebg-note-banks-boc-net"))

                    .sourceNames(trueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
                    .checkers(Lists.<PropertyChecker>newArrayList(notNull)).mustInput(true).build();

}
