/*
 * Describes one bank channel for electronic notes to the shared metadata template: its identity,
 * its front-end connection settings, its login and key settings, and the service and sequence-ID
 * classes that do the work. The connection defaults are picked once per call from the
 * `ebg.server.env` system property. `getBankLoginConfig` merges the template's login list with the
 * three signing entries built by `getBankPGPConfig`. The class keeps no instance state, so each
 * getter builds a new list or object on every call.
 */
package kd.ebg.note.banks.cmb.opa.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.cmb.opa.service.note.CMB_OPA_BankSeqIDCreator;
import kd.ebg.note.banks.cmb.opa.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.OldNotePayablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.OldNoteReceivablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.cmb.opa.service.note.detail.NoteDetailPretreat;
import kd.ebg.note.banks.cmb.opa.service.note.detail.NoteHoldDetailImpl;
import kd.ebg.note.banks.cmb.opa.service.note.detail.OldNoteDetailPretreat;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class CmbOpaMetaDataImpl extends FBEMetaDataTemplate {

    /**
     * Keys of the configuration entries built below; each value matches the key string passed to
     * `BankLoginConfigUtil`, so other code can read a stored setting by these names instead of
     * repeating the literals.
     */
    public static final String signType = "sign_type";
    /**
     * `SM` and `AES` here are the same option values offered by the `sign_type` entry, whose
     * default is `SM`.
     */
    public static final String SIGN_TYPE_SM = "SM";
    public static final String aesKey = "aes_key";
    public static final String rsaKey = "rsa_key";
    public static final String LGNNAM = "lgnnam";
    public static final String lmtTyp_BUSMOD = "lmtTyp_BUSMOD";
    public static final String lmtBnr_BUSMOD = "lmtBnr_BUSMOD";
    public static final String SIGN_TYPE_AES = "AES";
    public static final String acpFer = "acpFer";
    public static final String CLTNBR = "cltNbr";

    public CmbOpaMetaDataImpl() {
    }

    public void baseConfigInit() {
    }

    /**
     * The bank name and the description load the same resource key (`_0`), so both show the same
     * localized text. The version ID `CMB_OPA` is a plain literal and is not localized. The
     * key-name list starts empty.
     */
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-note-banks-cmb-opa", new Object[0]));
        this.setBankVersionID("CMB_OPA");
        this.setBankShortName("CMB");
        this.setBankVersionName(ResManager.loadKDString("招商银行开放平台版", "CmbOpaMetaDataImpl_1", "ebg-note-banks-cmb-opa", new Object[0]));
        this.setDescription(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-note-banks-cmb-opa", new Object[0]));
        this.setKeyNames(Lists.newArrayList());
    }

    /**
     * Builds the front connection entries, and their defaults depend on the runtime environment.
     */
    public List<BankLoginConfig> getBankFrontConfig() {
        String host;
        int port;
        String exchangeProtocol;
        // Only the exact value `prod` selects the production defaults: host, port 443 and `HTTPS`.
        // An unset property gives `null`, and `"prod".equals(null)` is false, so an unset property
        // falls to the test branch, as does any other value such as `PROD`. The test branch uses
        // port 80 and `HTTP`.
        if ("prod".equals(System.getProperty("ebg.server.env"))) {
            host = "cdc.cmbchina.com";
            port = 443;
            exchangeProtocol = "HTTPS";
        } else {
            host = "cdctest.cmburl.cn";
            port = 80;
            exchangeProtocol = "HTTP";
        }

        BankLoginConfig ipBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge(ResManager.loadKDString("服务网关地址", "CmbOpaMetaDataImpl_4", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_4", "ebg-note-banks-cmb-opa"), null, host, false, false);
        ipBankLoginConfig.setMlDescs(Arrays.asList(new MultiLangEnumBridge(ResManager.loadKDString("标准模式云直连/SAAS模式云直连：生产环境为cdc.cmbchina.com，测试环境为cdctest.cmburl.cn；", "CmbOpaMetaDataImpl_78", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_78", "ebg-note-banks-cmb-opa"), new MultiLangEnumBridge(ResManager.loadKDString("有前置机模式云直连：安装前置机的服务器IP地址；", "CmbOpaMetaDataImpl_79", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_79", "ebg-note-banks-cmb-opa")));
        BankLoginConfig portBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("exchangePort", new MultiLangEnumBridge(ResManager.loadKDString("端口号", "CmbOpaMetaDataImpl_6", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_6", "ebg-note-banks-cmb-opa"), null, String.valueOf(port), false, false).set2InputType(ConfigInputType.INTEGER.getInputType()).set2MinValueNum(0).set2MaxValueNum(65535);
        portBankLoginConfig.setMlDescs(Arrays.asList(new MultiLangEnumBridge(ResManager.loadKDString("标准模式云直连/SAAS模式云直连：生产环境为443，测试环境为80；", "CmbOpaMetaDataImpl_80", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_80", "ebg-note-banks-cmb-opa"), new MultiLangEnumBridge(ResManager.loadKDString("有前置机模式云直连：前置机开放的服务端口号；", "CmbOpaMetaDataImpl_81", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_81", "ebg-note-banks-cmb-opa")));
        // The list order is the order the entries are returned in: `ip`, `exchangePort`,
        // `exchangeUri`, `exchangeProtocol`, `timeout`, `charset`, `leaseNum`, `lgnnam`,
        // `lmtTyp_BUSMOD`, `lmtBnr_BUSMOD`, `cltNbr`, `acpFer`. Defaults are strings, so port 443
        // is stored as `"443"`. The protocol entry offers only `HTTPS` and `HTTP`, and its default
        // follows the branch above. `exchangeUri` defaults to the fixed path `/cdcserver/api/v2`.
        // `timeout` defaults to `"3"`, which its label gives in minutes. `charset` is `UTF-8` and
        // is made read-only. `leaseNum` defaults to `"1"` and is marked as an integer. The
        // user-name and agreement entries default to empty strings.
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("服务网关地址", "CmbOpaMetaDataImpl_4", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("生产环境为cdc.cmbchina.com，测试环境为cdctest.cmburl.cn。", "CmbOpaMetaDataImpl_72", "ebg-note-banks-cmb-opa", new Object[0]), host, false, false), BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("端口号", "CmbOpaMetaDataImpl_6", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("生产环境为443，测试环境为80。", "CmbOpaMetaDataImpl_73", "ebg-note-banks-cmb-opa", new Object[0]), String.valueOf(port), false, false), BankLoginConfigUtil.getBankLoginConfig("exchangeUri", ResManager.loadKDString("URI路径", "CmbOpaMetaDataImpl_8", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("固定为/cdcserver/api/v2。", "CmbOpaMetaDataImpl_9", "ebg-note-banks-cmb-opa", new Object[0]), "/cdcserver/api/v2", false, true), BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CmbOpaMetaDataImpl_10", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("生产环境选择HTTPS，测试环境选择HTTP。", "CmbOpaMetaDataImpl_11", "ebg-note-banks-cmb-opa", new Object[0]), Arrays.asList(new String[]{"HTTPS", "HTTP"}), exchangeProtocol, false, false, false), BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置(单位：分钟)", "CmbOpaMetaDataImpl_12", "ebg-note-banks-cmb-opa", new Object[0]), "3"), BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CmbOpaMetaDataImpl_13", "ebg-note-banks-cmb-opa", new Object[0]), "UTF-8").set2ReadOnly(), BankLoginConfigUtil.getBankLoginConfig("leaseNum", ResManager.loadKDString("并发锁数量", "CmbOpaMetaDataImpl_74", "ebg-note-banks-cmb-opa", new Object[0]), ResManager.loadKDString("默认1，连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，设置不能超出最大数，重启服务生效。", "CmbOpaMetaDataImpl_75", "ebg-note-banks-cmb-opa", new Object[0]), "1", false, false).set2Integer(), BankLoginConfigUtil.getBankLoginConfig("lgnnam", ResManager.loadKDString("用户名", "CmbOpaMetaDataImpl_31", "ebg-note-banks-cmb-opa", new Object[0]), "", false, false), BankLoginConfigUtil.getBankLoginConfig("lmtTyp_BUSMOD", ResManager.loadKDString("银承合作协议分行。", "CmbOpaMetaDataImpl_76", "ebg-note-banks-cmb-opa", new Object[0]), "", false, false), BankLoginConfigUtil.getBankLoginConfig("lmtBnr_BUSMOD", ResManager.loadKDString("银承合作协议编号", "CmbOpaMetaDataImpl_77", "ebg-note-banks-cmb-opa", new Object[0]), "", false, false), BankLoginConfigUtil.getMlBankLoginConfig("cltNbr", new MultiLangEnumBridge("企业客户号", "CmbOpaMetaDataImpl_40", "ebg-note-banks-cmb-opa"), new MultiLangEnumBridge("电票使用", "CmbOpaMetaDataImpl_41", "ebg-note-banks-cmb-opa"), "", false, true), BankLoginConfigUtil.getMlBankLoginConfig("acpFer", new MultiLangEnumBridge("电票招行承兑手续费率", "CmbOpaMetaDataImpl_51", "ebg-note-banks-cmb-opa"), new MultiLangEnumBridge("银票出票使用，优先使用资金端传递参数，如果资金端为空，则使用该配置项数据出票", "CmbOpaMetaDataImpl_52", "ebg-note-banks-cmb-opa"), "", false, true)});
    }

    /**
     * Gets the template's login list and drops every entry typed `PGP_CONFIG`. It then appends the
     * three signing entries, each retagged as `PGP_CONFIG`. Because the filter runs first, the
     * result holds only this class's signing entries of that type, whatever the template supplied.
     * The template's other entries come first, followed by `sign_type`, `aes_key` and `rsa_key` in
     * that order.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        loginConfigs = loginConfigs.stream().filter((l) -> {
            return !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType());
        }).collect(Collectors.toList());
        // `setType` changes each freshly built entry in place. These objects are new on every
        // call, so no shared config is altered.
        List<BankLoginConfig> configs = this.getBankPGPConfig().stream().map((b) -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    /**
     * Builds the three settings that pick the message crypto algorithm and hold its keys. One
     * `ShowByFieldAndVal` instance, keyed on the `CLOUD_TYPE` field, is attached to all three. All
     * three therefore share a single display condition, and changing that object would affect them
     * together.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        ShowByFieldAndVal showByFieldAndVal = new ShowByFieldAndVal("CLOUD_TYPE", "");
        // Offers two choices: a localized label for `SM` and a plain `AES` label. The labels are
        // matched to the stored values `SM` and `AES` by position, and `SM` is the default.
        BankLoginConfig signTypeConfig = BankLoginConfigUtil.getMlBankLoginConfig("sign_type", new MultiLangEnumBridge(ResManager.loadKDString("加解密算法", "CmbOpaMetaDataImpl_18", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_18", "ebg-note-banks-cmb-opa"), new MultiLangEnumBridge(ResManager.loadKDString("存量客户可继续使用AES，新客户使用国密。如不清楚当前属于哪种算法，可咨询银行方。", "CmbOpaMetaDataImpl_19", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_19", "ebg-note-banks-cmb-opa"), Arrays.asList(new MultiLangEnumBridge(ResManager.loadKDString("国密(SM)", "CmbOpaMetaDataImpl_20", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_20", "ebg-note-banks-cmb-opa"), new MultiLangEnumBridge("AES", "", "")), Arrays.asList(new String[]{"SM", "AES"}), "SM", false, false, false);
        signTypeConfig.setShowByFieldAndVal(showByFieldAndVal);
        // This entry and the private-key entry use the `upload` input kind, with an empty default.
        // Their descriptions say which file to upload for each algorithm: an SM4 or AES symmetric
        // key here, and an SM or RSA private key for signing in the next entry.
        BankLoginConfig aes = BankLoginConfigUtil.getMlBankLoginConfig("aes_key", new MultiLangEnumBridge(ResManager.loadKDString("用户对称密钥", "CmbOpaMetaDataImpl_21", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_21", "ebg-note-banks-cmb-opa"), "", false, false, "upload");
        aes.setMlDesc(new MultiLangEnumBridge(ResManager.loadKDString("加解密算法如果为国密(SM)，请上传SM4密钥；如果为AES，请上传AES密钥。客户自己保存，用户报文加密、解密使用，请妥善保管，防止泄露。", "CmbOpaMetaDataImpl_29", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_29", "ebg-note-banks-cmb-opa"));
        aes.setShowByFieldAndVal(showByFieldAndVal);
        BankLoginConfig rsa = BankLoginConfigUtil.getMlBankLoginConfig("rsa_key", new MultiLangEnumBridge(ResManager.loadKDString("用户私钥", "CmbOpaMetaDataImpl_23", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_23", "ebg-note-banks-cmb-opa"), "", false, false, "upload");
        rsa.setMlDesc(new MultiLangEnumBridge(ResManager.loadKDString("加解密算法如果为国密(SM)，请上传SM私钥；如果为AES，请上传RSA私钥。客户自己保存，用户报文签名、验签时使用，请妥善保管，防止泄露。", "CmbOpaMetaDataImpl_30", "ebg-note-banks-cmb-opa", new Object[0]), "CmbOpaMetaDataImpl_30", "ebg-note-banks-cmb-opa"));
        rsa.setShowByFieldAndVal(showByFieldAndVal);
        return Lists.newArrayList(new BankLoginConfig[]{signTypeConfig, aes, rsa});
    }

    /**
     * Registers 26 service classes. For payables, cancel, register and revocation each pair a
     * request class with a query class. For receivables, cancel, discount, endorse, payment,
     * pledge and sign-in are paired the same way. The rest are detail, holding-detail and
     * pretreatment classes, including the `Old*` pretreatment variants.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(new Class[]{NoteDetailPretreat.class, NoteDetailImpl.class, CancleNotePayableImpl.class, QueryCancleNotePayableImpl.class, QueryRegisterNotePayableImpl.class, RegisterNotePayableImpl.class, QueryRevocationNotePayableImpl.class, RevocationNotePayableImpl.class, CancleNoteReceivableImpl.class, QueryCancleNoteReceivableImpl.class, DiscountNoteReceivableImpl.class, QueryDiscountNoteReceivableImpl.class, EndorseNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class, PaymentNoteReceivableImpl.class, QueryPaymentNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class, SigninNoteReceivableImpl.class, NotePayablePretreatImpl.class, NoteReceivablePretreatImpl.class, PledgeNoteReceivableImpl.class, NoteHoldDetailImpl.class, QueryPledgeNoteReceivableImpl.class, OldNoteDetailPretreat.class, OldNotePayablePretreatImpl.class, OldNoteReceivablePretreatImpl.class});
    }

    /**
     * The same creator class serves both batch sequence IDs and, below, detail sequence IDs.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList(new Class[]{CMB_OPA_BankSeqIDCreator.class});
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(new Class[]{CMB_OPA_BankSeqIDCreator.class});
    }

    /**
     * `BankBusinessConfig` is not imported, so it resolves from this class's own package. A new
     * instance is returned on each call.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Returns a hyphen as the string used to split sub-ranges.
     */
    public String getSplit4SubRange() {
        return "-";
    }
}
