/*
 * Supplies the note framework with the metadata for the bank version whose ID is CCB_CCIP.
 * getBankVersionMetaInfo builds the version identity and reads a concurrency limit from a JVM
 * system property. getBankLoginConfig declares the 14 connection and customer settings, with
 * labels and defaults. getBizImplClasses registers 40 service classes, the sequence-ID hooks
 * return nothing, and getPropertyConfig hands out a business property config. The methods share no
 * mutable state, and each call builds new lists or objects, so they can be called in any order;
 * the public constants only mirror key strings used in the login settings.
 */
package kd.ebg.note.banks.ccb.ccip.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.NoteNewPayablePretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.NoteNewReceivableIPretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.BillInfoImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.DetailImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.HoldImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.NoteDetailPretreateImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.detail.PreRegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.info.NoteInfoImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.QueryRevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.RevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.AcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.QueryAcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.QueryCancleImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.receive.QueryReceiveImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.QueryRegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.RegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.cancle.QueryReceiveCancleImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.discount.QueryDiscountImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse.QueryEndorseImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment.QueryPaymentImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge.PledgeImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.pledge.QueryPledgeImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.QuerySignImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.receivable.sign.SigninImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.detail.OldDetailPretreatImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.info.OldNoteInfoImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 建行企业现金管理直联版票据元数据
 */
public class CcbCcipMetaDataImpl implements BankMetaDataCollector {

    /**
     * Several of these constants hold login-setting key names: custid, cusopr, grpid, cstid,
     * primarno, ccsttrid and ccsttrnddid, and the value of FILE_ENCONDING, equal the keys
     * registered in getBankLoginConfig. Reading a setting through the constant uses the exact
     * registered string, so a rename must change both places.
     */
    public static final String custid = "custid";

    public static final String cusopr = "cusopr";

    public static final String cusname = "cusname";

    public static final String ccsttrid = "ccsttrid";

    public static final String ccsttrnddid = "ccsttrnddid";

    public static final String grpid = "grpid";

    public static final String cstid = "cstid";

    public static final String primarno = "primarno";

    public static final String file_Port = "file_Port";

    /**
     * The field name and its value differ. Lookups must use the value "fileEncoding", which is the
     * key whose default getBankLoginConfig sets to GBK.
     */
    public static final String FILE_ENCONDING = "fileEncoding";

    /**
     * Held as a char rather than a String, so it compares directly against single characters.
     */
    public static final char SEPERATOR = '|';

    /**
     * Builds a new immutable-style descriptor on every call through the builder. Nothing is
     * cached, so a changed system property takes effect on the next call.
     */
    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // 并发数由Java系统属性 CCB_CCIP_concurrentCount 配置
        String CCB_CCIP = "CCB_CCIP_concurrentCount";
        // 0 is the fallback for every path that does not reach a successful parse.
        int concurrentCount = 0;
        // The broad catch also covers any runtime error from the emptiness check, so this method
        // never throws because of the property.
        try {
            // An unset property gives null. Whether isEmpty rejects it or fails, the catch leaves
            // the count at 0.
            String keyvalue = System.getProperty(CCB_CCIP);
            if (!StringUtils.isEmpty(keyvalue)) {
                // No range check is made, so any parsable int, including 0 or a negative, is
                // passed on as is. For example "8" gives 8, while " 8" with a space or "8.0"
                // throws NumberFormatException and leaves 0.
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
            // 解析失败时并发数保持为0
        }
        // bankName, bankVersionName and description all load the same resource key
        // CcbCcipMetaDataImpl_0, so all three show one localized text. keyNames is an empty,
        // mutable list.
        return BankVersionMetaInfo.builder()
                .bankShortName("CCB")
                .bankName(ResManager.loadKDString("中国建设银行企业现金管理直联版",
                        "CcbCcipMetaDataImpl_0",
                        "ebg-note-banks-ccb-ccip",
                        new Object[0]))
                .bankVersionID("CCB_CCIP")
                .bankVersionName(ResManager.loadKDString("中国建设银行企业现金管理直联版",
                        "CcbCcipMetaDataImpl_0",
                        "ebg-note-banks-ccb-ccip",
                        new Object[0]))
                .description(ResManager.loadKDString("中国建设银行企业现金管理直联版",
                        "CcbCcipMetaDataImpl_0",
                        "ebg-note-banks-ccb-ccip",
                        new Object[0]))
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    /**
     * The position of each entry in the returned list follows the order written below. Keys are
     * plain strings that other code reads back, so changing one breaks those readers.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // The five-argument calls pass key, label, default value and two flags. The six-argument
        // calls insert a hint text before the default. Defaults given are 7777 for
        // frontProxy_Port, http for exchangeProtocol, 3 for timeout (minutes, per its label),
        // UTF-8 for charset and GBK for fileEncoding; the rest default to empty. The exchangePort
        // label only suggests 2333 and does not set it. exchangeProtocol, charset and fileEncoding
        // are the only entries with the first flag true. frontProxy_Port, grpid and primarno are
        // the only ones with the second flag true.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip",
                        ResManager.loadKDString("部署金蝶前置机(建行)的服务器的IP地址",
                                "CcbCcipMetaDataImpl_5",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort",
                        ResManager.loadKDString("金蝶前置机(建行)端口,通常是2333",
                                "CcbCcipMetaDataImpl_6",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("frontProxy_Port",
                        ResManager.loadKDString("金蝶前置机(建行)文件业务端口",
                                "CcbCcipMetaDataImpl_7",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), ResManager
                                .loadKDString("通常是7777", "CcbCcipMetaDataImpl_8",
                                        "ebg-note-banks-ccb-ccip", new Object[0]),
                        "7777", false, true), BankLoginConfigUtil
                                .getBankLoginConfig("custid",
                                        ResManager.loadKDString("电子银行合约号（长度30位,银行提供）",
                                                "CcbCcipMetaDataImpl_9",
                                                "ebg-note-banks-ccb-ccip",
                                                new Object[0]), "",
                                        false, false),
                BankLoginConfigUtil.getBankLoginConfig("cusopr",
                        ResManager.loadKDString("企业操作员代码（银行提供）",
                                "CcbCcipMetaDataImpl_10",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("grpid",
                        ResManager.loadKDString("集团编号", "CcbCcipMetaDataImpl_11",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]),
                        ResManager.loadKDString("组织机构代码证号，长度10位，银行提供。",
                                "CcbCcipMetaDataImpl_12",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]),
                        "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("cstid",
                        ResManager.loadKDString("客户编号（银行提供）", "CcbCcipMetaDataImpl_13",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("primarno",
                        ResManager.loadKDString("主合约号（银行提供）", "CcbCcipMetaDataImpl_14",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",
                        ResManager.loadKDString("通讯协议", "CcbCcipMetaDataImpl_15",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "http", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager
                        .loadKDString("超时设置（分钟）", "CcbCcipMetaDataImpl_16",
                                "ebg-note-banks-ccb-ccip", new Object[0]),
                        "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset",
                        ResManager.loadKDString("字符集", "CcbCcipMetaDataImpl_17",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "UTF-8", true, false),
                BankLoginConfigUtil.getBankLoginConfig("fileEncoding",
                        ResManager.loadKDString("文件字符集", "CcbCcipMetaDataImpl_18",
                                "ebg-note-banks-ccb-ccip",
                                new Object[0]), "GBK", true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("ccsttrid",
                        new MultiLangEnumBridge("现金客户树编号", "CcbMetaDataImpl_12",
                                "ebg-note-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5",
                                "ebg-note-banks-ccb-ccip"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("ccsttrnddid",
                        new MultiLangEnumBridge("现金客户树节点编号", "CcbMetaDataImpl_13",
                                "ebg-note-banks-ccb-ccip"),
                        new MultiLangEnumBridge("银行提供", "CcbMetaDataImpl_5",
                                "ebg-note-banks-ccb-ccip"),
                        "", false, false));
    }

    /**
     * The list covers both package trees: 10 classes from service.note and 30 from service.news.
     * Most operations appear as a pair of an action class and its Query class, for example
     * EndorseImpl and QueryEndorseImpl. A service class is returned by this collector only if it
     * is listed here.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // A new ArrayList is built per call, so a caller that changes the result does not affect
        // later calls.
        return Lists.newArrayList(AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,
                ReceiveNotePayableImpl.class,
                QueryRegisterNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                NotePayablePretreatImpl.class,
                NoteDetailImpl.class,
                BillInfoImpl.class,
                DetailImpl.class,
                NoteDetailPretreateImpl.class,
                AcceptImpl.class,
                QueryAcceptImpl.class, CanclePayableImpl.class,
                QueryCancleImpl.class,
                QueryReceiveImpl.class,
                ReceiveImpl.class,
                QueryRegisterImpl.class,
                RegisterImpl.class,
                QueryRevocationImpl.class,
                RevocationImpl.class, CancleReceivableImpl.class,
                QueryReceiveCancleImpl.class, DiscountImpl.class,
                QueryDiscountImpl.class, EndorseImpl.class,
                QueryEndorseImpl.class, PaymentImpl.class,
                QueryPaymentImpl.class, PledgeImpl.class,
                QueryPledgeImpl.class, QuerySignImpl.class,
                SigninImpl.class, NoteNewPayablePretreatImpl.class,
                NoteNewReceivableIPretreatImpl.class, PreRegisterImpl.class,
                OldDetailPretreatImpl.class,
                NoteInfoImpl.class,
                OldNoteInfoImpl.class,
                HoldImpl.class);
    }

    /**
     * No batch sequence-ID creator is supplied for this version.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // The list is empty but mutable, and it is new on every call.
        return Lists.newArrayList();
    }

    /**
     * No detail sequence-ID creator is supplied either.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Returning an empty list rather than null keeps callers that loop over the result working
        // without a null check.
        return Lists.newArrayList();
    }

    /**
     * Each call returns a separate config instance, so callers do not share state through it.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // BankBusinessConfig is not imported, so it resolves from this same package.
        return new BankBusinessConfig();
    }
}
