/*
 * Describes one bank's note-banking adapter to the framework. It covers display names and search
 * aliases, gateway and login form fields, key and signature fields, and the service classes the
 * adapter provides. The public string constants are the keys of those form fields.
 * getBankLoginConfig merges the inherited login fields with the key and signature fields that
 * getBankPGPConfig builds. In that merge it drops every inherited entry of PGP type first, so the
 * PGP group holds only the fields defined here. Every method builds a fresh list or object on each
 * call, and no mutable state is shared between calls.
 */
package kd.ebg.note.banks.icbc.opa.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.icbc.opa.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.OldPayablePretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.OldReceivablePretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.NewDetailPretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.NoteHoldImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.OldDetailPretreatImpl;
import kd.ebg.note.banks.icbc.opa.service.note.noteinfo.NoteInfoImpl;
import kd.ebg.note.banks.icbc.opa.service.note.noteinfo.OldNoteInfoImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * Field keys are declared as constants so the same strings name a form field here and can be used
 * to look its value up elsewhere. A key that is renamed breaks the link between the two.
 */
public class ICBCOpaMetaDataImpl extends FBEMetaDataTemplate {
    /**
     * Key and signature field keys. public_key, private_key and signType are used as field keys in
     * getBankPGPConfig.
     */
    public static final String public_key = "public_key";
    public static final String private_key = "private_key";
    public static final String appId = "appId";
    public static final String cis = "cis";
    public static final String signType = "signType";
    /*ca参数*/
    public static final String ca_AccessNum = "ca_password";
    /**
     * Keys of the uploaded CA private key and CA certificate fields, and of the bank-provided
     * certificate name field in getBankLoginBanksConfig.
     */
    public static final String ca_pri_name = "ca_pri_name";
    public static final String ca_pub_name = "ca_pub_name";
    public static final String cer_name = "cer_name";

    public static final String ca_pri_sm_name = "ca_pri_sm_name";
    public static final String ca_pub_sm_name = "ca_pub_sm_name";


    public static final String em_sign_ip = "em_sign_ip";
    public static final String em_sign_port = "em_sign_port";

    public static final String USER_ID = "userID";
    public static final String AUTH_NO = "authNo";

    /**
     * Key of the test-date field in getBankLoginBanksConfig. Its help text asks for a yyyyMMdd
     * date and says to leave it empty in production.
     */
    public static final String signDate4Test = "signDate4Test";


    /**
     * No base configuration is set for this bank; the body is intentionally empty.
     */
    @Override
    public void baseConfigInit() {
    }

    @Override
    public void metaDataInit() {


        // The description below reuses the same resource key as the bank name, so both show
        // identical localized text.
        setBankName(ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-note-banks-icbc-opa", new Object[0]));
        // The version ID and short name are plain identifiers, not localized strings, so they stay
        // the same in every language.
        setBankVersionID("ICBC_OPA");
        setBankShortName("ICBC");
        setBankVersionName(ResManager.loadKDString("中国工商银行开放平台版", "ICBCOpaMetaDataImpl_1", "ebg-note-banks-icbc-opa", new Object[0]));
        setDescription(ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-note-banks-icbc-opa", new Object[0]));
        // Three aliases, the short name, the abbreviation and the full name, are registered as key
        // names for this bank.
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("工商银行", "ICBCOpaMetaDataImpl_2", "ebg-note-banks-icbc-opa", new Object[0]),
                ResManager.loadKDString("工行", "ICBCOpaMetaDataImpl_3", "ebg-note-banks-icbc-opa", new Object[0]), ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-note-banks-icbc-opa", new Object[0])));

    }

    /**
     * Three front-end connection fields are defined: the gateway address, the concurrency lease
     * count and the URI path. Each carries a default value, so a new configuration starts filled
     * in.
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // leaseNum defaults to "1" and set2Integer makes the field an integer. Its help text says
        // the value must not exceed what the bank supports and takes effect only after a restart.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("服务网关地址", "ICBCOpaMetaDataImpl_4", "ebg-note-banks-icbc-opa", new Object[0]), "生产环境为https://gw.cloud.icbc.com.cn/api/", "https://gw.cloud.icbc.com.cn/api/", false, false),
                BankLoginConfigUtil.getBankLoginConfig("leaseNum", ResManager.loadKDString("并发锁数量", "ICBCOpaMetaDataImpl_5", "ebg-note-banks-icbc-opa", new Object[0]), ResManager.loadKDString("默认1，连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，设置不能超出最大数，重启服务生效。", "ICBCOpaMetaDataImpl_6", "ebg-note-banks-icbc-opa", new Object[0]), "1", false, false).set2Integer(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", ResManager.loadKDString("URI路径", "ICBCOpaMetaDataImpl_23", "ebg-note-banks-icbc-opa", new Object[0]),
                        ResManager.loadKDString("固定为/api", "ICBCOpaMetaDataImpl_24", "ebg-note-banks-icbc-opa", new Object[0]), "/api", false, true));
    }


    /**
     * Login fields supplied by the bank: application ID, group CIS number and certificate name,
     * plus the optional test-system date used when syncing payment status.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(appId, ("APPID"), ResManager.loadKDString("即应用ID，银行提供", "ICBCOpaMetaDataImpl_7", "ebg-note-banks-icbc-opa", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(cis, ResManager.loadKDString("集团CIS号", "ICBCOpaMetaDataImpl_8", "ebg-note-banks-icbc-opa", new Object[0]), ResManager.loadKDString("银行提供", "ICBCOpaMetaDataImpl_9", "ebg-note-banks-icbc-opa", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(cer_name, ResManager.loadKDString("银企互联证书名称", "ICBCOpaMetaDataImpl_10", "ebg-note-banks-icbc-opa", new Object[0])
                        , ResManager.loadKDString("银行提供", "ICBCOpaMetaDataImpl_9", "ebg-note-banks-icbc-opa", new Object[0]), "", false, false),
                //测试环境同步付款状态用
                BankLoginConfigUtil.getBankLoginConfig(signDate4Test, ResManager.loadKDString("银行测试系统日期", "ICBCOpaMetaDataImpl_11", "ebg-note-banks-icbc-opa", new Object[0])
                        , ResManager.loadKDString("银行测试服务器日期非当前系统日期，同步付款状态时发送的日期,格式为yyyyMMdd，正式环境留空。", "ICBCOpaMetaDataImpl_12", "ebg-note-banks-icbc-opa", new Object[0]), "", false, true)
        );
    }


    /**
     * caPri and caPub are built as locals first so their file-format hints can be set with setDesc
     * before they are chained into the list.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        BankLoginConfig caPri = BankLoginConfigUtil.getBankLoginConfig(ca_pri_name, ResManager.loadKDString("CA私钥证书", "ICBCOpaMetaDataImpl_13", "ebg-note-banks-icbc-opa", new Object[0]), "", false, false, "upload");
        caPri.setDesc(ResManager.loadKDString(".key格式", "ICBCOpaMetaDataImpl_14", "ebg-note-banks-icbc-opa", new Object[0]));
        BankLoginConfig caPub = BankLoginConfigUtil.getBankLoginConfig(ca_pub_name, ResManager.loadKDString("CA公钥证书", "ICBCOpaMetaDataImpl_15", "ebg-note-banks-icbc-opa", new Object[0]), "", false, false, "upload");
        caPub.setDesc(ResManager.loadKDString(".cer格式", "ICBCOpaMetaDataImpl_16", "ebg-note-banks-icbc-opa", new Object[0]));
        // The signType field is a choice of RSA, RSA2 or CA and defaults to CA. The visibility
        // rules below follow it: for RSA or RSA2 the form shows private_key and hides both CA
        // files, and for CA it does the reverse.
        return Lists.newArrayList(
                //网关公钥
                BankLoginConfigUtil.getBankLoginConfig(public_key, (ResManager.loadKDString("网关公钥", "ICBCOpaMetaDataImpl_17", "ebg-note-banks-icbc-opa", new Object[0])), "", false, false, "upload"),
                BankLoginConfigUtil.getBankLoginConfig(signType, (ResManager.loadKDString("签名算法", "ICBCOpaMetaDataImpl_18", "ebg-note-banks-icbc-opa", new Object[0])), "", Arrays.asList("RSA", "RSA2", "CA"), Arrays.asList("RSA", "RSA2", "CA"), "CA", false, false, false),
                //应用私钥
                BankLoginConfigUtil.getBankLoginConfig(private_key, (ResManager.loadKDString("应用私钥", "ICBCOpaMetaDataImpl_19", "ebg-note-banks-icbc-opa", new Object[0])), "", false, false, "upload").set2ShowByFieldAndVal(
                        new ShowByFieldAndVal(signType, "!CA")
                ),
                caPri.set2ShowByFieldAndVal(
                        new ShowByFieldAndVal(signType, "CA")
                ),
                caPub.set2ShowByFieldAndVal(
                        new ShowByFieldAndVal(signType, "CA")
                )
        );
    }

    /**
     * The returned list keeps the inherited non-PGP fields in their original order, with the
     * fields from getBankPGPConfig appended at the end.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Removes every inherited field whose type is PGP. Without this, any PGP fields the
        // template defines would sit alongside the ones added below.
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType())).collect(Collectors.toList());
        // getBankPGPConfig builds its fields without a type, so each one is tagged PGP here to
        // fall in the same group the filter just cleared.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        loginConfigs.addAll(configs);


        return loginConfigs;
    }

    /**
     * 配置银行业务功能实现类
     *
     * @return 返回银行业务功能实现类
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                NoteDetailImpl.class, AcceptNotePayableImpl.class, QueryAcceptNotePayableImpl.class,
                CancleNotePayableImpl.class, QueryCancleNotePayableImpl.class, QueryReceiveNotePayableImpl.class,
                ReceiveNotePayableImpl.class, QueryRegisterNotePayableImpl.class, RegisterNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class, RevocationNotePayableImpl.class, CancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class, DiscountNoteReceivableImpl.class, QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class, PaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class, SigninNoteReceivableImpl.class,
                NotePayablePretreatImpl.class, NoteReceivablePretreatImpl.class, PledgeNoteReceivableImpl.class,
                QueryPledgeNoteReceivableImpl.class, NoteInfoImpl.class, NewDetailPretreatImpl.class,
                OldDetailPretreatImpl.class, OldNoteInfoImpl.class, OldPayablePretreatImpl.class,
                OldReceivablePretreatImpl.class, NoteHoldImpl.class,
                kd.ebg.note.banks.icbc.opa.service.note.detail.NoteInfoImpl.class
        );
    }

    /**
     * No batch sequence ID creators are supplied; an empty mutable list is returned.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * No detail sequence ID creators are supplied either.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * BankBusinessConfig is not imported, so it lives in this same package. A new instance is
     * created on every call.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }


}
