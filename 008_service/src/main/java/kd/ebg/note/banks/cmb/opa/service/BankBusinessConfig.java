/*
 * Declares the CMB OPA note channel's configuration items and gives static access to their values.
 * One item is the global cloud connection mode, whose default depends on a JVM system property.
 * The others are kept per account: business mode, login id, and the limit and agreement fields
 * used when applying to issue an acceptance bill. Static getters read each item's current value,
 * by account number where the item is per account. getAllPropertyConfigItems returns these items
 * appended to those from getBankAddtionalPropertyConfigItems.
 */
package kd.ebg.note.banks.cmb.opa.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig
{

    /**
     * bank config key
     */
    public static final String CLOUD_TYPE = "CLOUD_TYPE";
    /**
     * These three strings are the only source values offered for CLOUD_TYPE, and isSaasCloud,
     * isPreCloud and isNormal compare the stored value against them ignoring case.
     */
    public static final String CLOUD_TYPE_S = "SAAS";
    public static final String CLOUD_TYPE_N = "NORMAL";
    public static final String CLOUD_TYPE_Y = "PRE";

    /**
     * 业务模式
     */
    public static final String cmb_opa_S4001_busmod="cmb_opa_S4001_busmod";

    /**
     * 招行直联NOTE_BANKS_LOGING_ID
     */
    private static final String NOTE_BANKS_LOGING_ID = "NOTE_BANKS_LOGIN_ID";

    /**
     * Set once at class load, before cloud_type below is built, because static initializers run in
     * textual order; the default list gets whatever string cloudType holds at that moment, so
     * reassigning cloudType later does not change the default.
     */
    static String cloudType;
    static {
        // Calling equals on the literal keeps an unset property from throwing; an unset property
        // or any value other than "private" makes SAAS the default, and only "private" gives
        // NORMAL.
        if("private".equals(System.getProperty("ebg.server.type"))) {
            cloudType = CLOUD_TYPE_N;
        }else {
            cloudType = CLOUD_TYPE_S;
        }
    }

    /**
     * 招商云直联模式
     */
    private static final PropertyConfigItem cloud_type = PropertyConfigItem.builder()
            .key(CLOUD_TYPE)
            .name(ResManager.loadKDString("招商云直联模式", "BankBusinessConfig_0", "ebg-note-banks-cmb-opa"))
            .desc(ResManager.loadKDString("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本。", "BankBusinessConfig_1", "ebg-note-banks-cmb-opa"))
            .sourceValues(Lists.newArrayList(CLOUD_TYPE_S, CLOUD_TYPE_N, CLOUD_TYPE_Y))
            .defaultValues(Lists.<String>newArrayList(cloudType))
            .mustInput(true)
            .build();



    /**
     * Holds a value per account number, read through getBusMod; unlike cloud_type it sets no name,
     * source values or default here.
     */
    private static final PropertyConfigItem BUSMOD = PropertyConfigItem.builder()
            .key(cmb_opa_S4001_busmod)
            .isAccNo(true)
            .build();

    /**
     * bank config key
     */
    private static final PropertyConfigItem CMBOPA_NOTE_BANK_LOGING_ID = PropertyConfigItem.builder()
            .key(NOTE_BANKS_LOGING_ID)
            .mustInput(false)
            .isAccNo(true)
            .build();

    /***************************************************额度-号码类********************************************************/



    /** 银票额度类型 */
    public static final PropertyConfigItem cmb_opa_lmtTyp = PropertyConfigItem.builder()
            .key("cmb_opa_lmtTyp")
            .mlName(new MultiLangEnumBridge("银票额度类型", "BankBusinessConfig_150", "ebg-note-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银票额度类型", "BankBusinessConfig_150", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，额度类型（lmtTyp）字段。", "BankBusinessConfig_152", "ebg-note-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("非授信提用", "BankBusinessConfig_154", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("授信提用", "BankBusinessConfig_153", "ebg-note-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .isAccNo(true)
            .mustInput(true).build();

    /**
     * Maps the stored flag to the code sent to the bank: "true" (credit draw) gives "0". "false",
     * an unset value or any other string gives "1", because the literal-first equals only matches
     * exactly "true".
     */
    public static String getlmtTyp(String accNo) {
        return "true".equals(cmb_opa_lmtTyp.getCurrentValueWithObjectID(accNo)) ? "0":"1";
    }
    /** 信贷额度编号 */
    private static final PropertyConfigItem cmb_opa_lmtNbr = PropertyConfigItem.builder()
            .key("cmb_opa_lmtNbr")
            .mlName(new MultiLangEnumBridge("信贷额度编号", "BankBusinessConfig_155", "ebg-note-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("信贷额度编号", "BankBusinessConfig_155", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，信贷额度编号（lmtNbr）字段。当银票额度类型为授信提用时，字段必填。",
                            "BankBusinessConfig_156", "ebg-note-banks-cmb-opa")))
            .isAccNo(true).build();
    /**
     * Returns the raw stored value for the account. The builder sets no default and no mustInput,
     * so callers cannot count on a value being present even when the limit type is credit draw.
     */
    public static String getcmb_cmp_lmtNbr(String accNo) {
        return cmb_opa_lmtNbr.getCurrentValueWithObjectID(accNo);
    }

    /** CVM额度编号 */
    private static final PropertyConfigItem cmb_opa_cvmNbr = PropertyConfigItem.builder()
            .key("cmb_opa_cvmNbr")
            .mlName(new MultiLangEnumBridge("CVM额度编号", "BankBusinessConfig_157", "ebg-note-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("CVM额度编号", "BankBusinessConfig_157", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，CVM额度编号（cvmNbr）字段。当银票额度类型为授信提用时，字段必填。",
                            "BankBusinessConfig_158", "ebg-note-banks-cmb-opa")))
            .isAccNo(true).build();
    /**
     * Raw per-account lookup with no default; the description marks it required only for credit
     * draw, but nothing here enforces that.
     */
    public static String getcmb_cmp_cvmNbr(String accNo) {
        return cmb_opa_cvmNbr.getCurrentValueWithObjectID(accNo);
    }
    /** 授信协议文本编号 */
    private static final PropertyConfigItem cmb_opa_lmtTxt = PropertyConfigItem.builder()
            .key("cmb_opa_lmtTxt")
            .mlName(new MultiLangEnumBridge("授信协议文本编号", "BankBusinessConfig_159", "ebg-note-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("授信协议文本编号", "BankBusinessConfig_159", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，授信协议文本编号（lmtTxt）字段。当银票额度类型为授信提用时，字段必填。",
                            "BankBusinessConfig_160", "ebg-note-banks-cmb-opa")))
            .isAccNo(true).build();
    /**
     * Raw per-account lookup with no default or required flag, like the other limit fields.
     */
    public static String getcmb_cmp_lmtTxt(String accNo) {
        return cmb_opa_lmtTxt.getCurrentValueWithObjectID(accNo);
    }
    /** 银承合作协议分行 */
    private static final PropertyConfigItem cmb_opa_lmtBbk = PropertyConfigItem.builder()
            .key("cmb_opa_lmtBbk")
            .mlName(new MultiLangEnumBridge("银承合作协议分行", "BankBusinessConfig_161", "ebg-note-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银承合作协议分行", "BankBusinessConfig_161", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，银承合作协议分行（lmtBbk）字段。当银票出票时，字段必填。",
                            "BankBusinessConfig_162", "ebg-note-banks-cmb-opa")))
            .isAccNo(true).build();
    /**
     * Raw per-account lookup; its description marks it required for any bill issue, yet the
     * builder does not set mustInput.
     */
    public static String getcmb_cmp_lmtBbk(String accNo) {
        return cmb_opa_lmtBbk.getCurrentValueWithObjectID(accNo);
    }
    /** 银承合作协议编号 */
    private static final PropertyConfigItem cmb_opa_lmtBnr = PropertyConfigItem.builder()
            .key("cmb_opa_lmtBnr")
            .mlName(new MultiLangEnumBridge("银承合作协议编号", "BankBusinessConfig_163", "ebg-note-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银承合作协议编号", "BankBusinessConfig_163", "ebg-note-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，银承合作协议编号（lmtBnr）字段。当银票出票时，字段必填。",
                            "BankBusinessConfig_164", "ebg-note-banks-cmb-opa")))
            .isAccNo(true).build();
    /**
     * Raw per-account lookup with the same unenforced requirement as the branch field above.
     */
    public static String getcmb_cmp_lmtBnr(String accNo) {
        return cmb_opa_lmtBnr.getCurrentValueWithObjectID(accNo);
    }
    @Override
    public String getBankVersionID() {
        // Identifier that ties this configuration to the CMB OPA bank version.
        return "CMB_OPA";
    }

    /**
     * 获取业务模式
     */
    public static String getBusMod(String accNo){
        // Reads the business mode stored for the given account number, with no default applied.
        return BUSMOD.getCurrentValueWithObjectID(accNo);
    }
    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_2", "ebg-note-banks-cmb-opa");
    }

    /**
     * Reads the global value with no account number, so one setting covers every account; with the
     * constant first, a missing value yields false instead of throwing.
     */
    public static boolean isSaasCloud() {
        return CLOUD_TYPE_S.equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    /**
     * Only an exact case-insensitive match on PRE returns true.
     */
    public static boolean isPreCloud() {
        return CLOUD_TYPE_Y.equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    /**
     * At most one of these three checks is true at a time, and all three are false when the stored
     * value matches none of the constants.
     */
    public static boolean isNormal() {
        return CLOUD_TYPE_N.equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // addAll changes the list returned by getBankAddtionalPropertyConfigItems, so that list
        // must be modifiable; an unmodifiable list would throw UnsupportedOperationException here.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        // Lists every item declared in this class, in declaration order, with cloud_type first.
        list.addAll(Lists.newArrayList(cloud_type,BUSMOD, CMBOPA_NOTE_BANK_LOGING_ID,

                cmb_opa_lmtTyp,
                cmb_opa_lmtNbr,
                cmb_opa_cvmNbr,
                cmb_opa_lmtTxt,
                cmb_opa_lmtBbk,
                cmb_opa_lmtBnr
        ));
        return list;
    }
}
