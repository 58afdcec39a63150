/*
 * Provides a base collector for banks reached through a front-end machine. Construction runs
 * baseConfigInit and then metaDataInit, in which a subclass fills the fields below through the
 * setters. getBankVersionMetaInfo turns the version fields into a BankVersionMetaInfo, and
 * getBankLoginConfig turns the communication defaults into login settings. Subclasses add their
 * own login entries by overriding getBankLoginBanksConfig or getBankLoginExtraConfig.
 */
package kd.ebg.note.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;

/**
 * 前置机直联银行的元数据模板: 子类在 baseConfigInit 设置通讯默认值, 在 metaDataInit 设置银行版本信息.
 */
public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {

    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    /**
     * Starts as an empty mutable list, so a version that never calls setKeyNames still passes a
     * non-null list to the metadata.
     */
    private List<String> keyNames = new ArrayList<>();

    /**
     * These initializers run before the constructor body, so values set in baseConfigInit replace
     * them. A subclass that sets nothing keeps HTTP, 3 minutes and UTF-8.
     */
    private String exchangeProtocol = "HTTP";
    private int timeOut = 3;
    private String charSet = "UTF-8";

    protected FBEMetaDataTemplate() {
        // Both hooks run inside this superclass constructor, before the subclass's own field
        // initializers. A value a hook stores in a subclass field can therefore be overwritten
        // afterwards, while values stored through this class's setters are not affected.
        baseConfigInit();
        metaDataInit();
    }

    public abstract void baseConfigInit();

    public abstract void metaDataInit();

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Builds a fresh object on each call. concurrentCount is not passed, so it stays 0, and
        // keyNames is handed over by reference.
        return BankVersionMetaInfo.builder()
                .bankShortName(bankShortName)
                .bankName(bankName)
                .bankVersionID(bankVersionID)
                .bankVersionName(bankVersionName)
                .description(description)
                .keyNames(keyNames)
                .build();
    }

    /**
     * 前置机配置 + 银行登录配置 + 额外配置
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // The order is front-machine settings first, then bank settings, then extra ones. Each
        // call builds a new list.
        List<BankLoginConfig> configs = new ArrayList<>(getBankFrontConfig());
        configs.addAll(getBankLoginBanksConfig());
        configs.addAll(getBankLoginExtraConfig());
        return configs;
    }

    public List<BankLoginConfig> getBankFrontConfig() {
        List<BankLoginConfig> configs = new ArrayList<>();
        // ip and exchangePort use the overload without a default value, unlike the three entries
        // that follow them.
        configs.add(BankLoginConfigUtil.getBankLoginConfig("ip",
                ResManager.loadKDString("前置机IP地址", "FBEMetaDataTemplate_0", "ebg-note-common")));
        configs.add(BankLoginConfigUtil.getBankLoginConfig("exchangePort",
                ResManager.loadKDString("前置机端口", "FBEMetaDataTemplate_1", "ebg-note-common")));
        configs.add(BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",
                ResManager.loadKDString("通讯协议", "FBEMetaDataTemplate_2", "ebg-note-common"), exchangeProtocol));
        // The timeout is kept in minutes and passed as text, so the default 3 becomes "3".
        configs.add(BankLoginConfigUtil.getBankLoginConfig("timeout",
                ResManager.loadKDString("超时设置(分钟)", "FBEMetaDataTemplate_3", "ebg-note-common"), String.valueOf(timeOut)));
        configs.add(BankLoginConfigUtil.getBankLoginConfig("charset",
                ResManager.loadKDString("字符集", "FBEMetaDataTemplate_4", "ebg-note-common"), charSet));
        return configs;
    }

    /**
     * Returns a new list on each call, so the caller can append to it. Subclasses override this to
     * supply bank-specific entries.
     */
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return new ArrayList<>();
    }

    /**
     * Same contract as getBankLoginBanksConfig; these entries go last in getBankLoginConfig.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return new ArrayList<>();
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Keeps the given list itself, so metadata built later sees whatever that list holds at that
     * time.
     */
    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    /**
     * Takes minutes; the value is converted to text only when getBankFrontConfig runs.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }
}
