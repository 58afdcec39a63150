/*
 * Describes one bank version to the framework: its version metadata, login settings, service
 * implementation classes and sequence-ID creators. BankBundleManager keys loaded collectors by the
 * version ID taken from getBankVersionMetaInfo and reads the class lists on demand.
 */
package kd.ebg.note.common.framework.bank.meta;

import java.util.List;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 银行版本元数据: 每个银行模块通过 META-INF/services 注册一个实现, 由 BankBundleManager 加载.
 */
public interface BankMetaDataCollector {

    BankVersionMetaInfo getBankVersionMetaInfo();

    List<BankLoginConfig> getBankLoginConfig();

    List<Class<? extends IBankService>> getBizImplClasses();

    List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    BankPropertyConfig getPropertyConfig();

    /**
     * 子票区间起止号之间的分隔符
     */
    default String getSplit4SubRange() {
        // BankBundleManager.getBankSplit returns this value, so a bank that uses a different
        // separator overrides the method.
        return ",";
    }
}
