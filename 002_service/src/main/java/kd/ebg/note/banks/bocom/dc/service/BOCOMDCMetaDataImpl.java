/*
 * Declares the Bank of Communications direct-connect version to the note framework. It gives the
 * version's name and ID, the login settings a user fills in, the business classes provided for
 * both first-generation and new-generation notes, and its property configuration. No batch or
 * detail sequence-ID creators are supplied. All methods build fresh objects on each call and keep
 * no state.
 */
package kd.ebg.note.banks.bocom.dc.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.bocom.dc.service.news.detail.CodelessNoteDetailImpl;
import kd.ebg.note.banks.bocom.dc.service.news.detail.CodelessNoteHoldImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessQueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse.CodelessQueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.payment.CodelessQueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessQueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessQuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.news.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.bocom.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 交通银行直连版票据元数据：登录配置、业务实现类与属性配置
 */
public class BOCOMDCMetaDataImpl implements BankMetaDataCollector {

    /**
     * This is a public constant, so other classes can refer to this bank version without repeating
     * the literal.
     */
    public final static String BANK_VERSION_ID = "BOCOM_DC";

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // The bank name and the description load the same resource key, so they show the same
        // text; keyNames is an empty list.
        return BankVersionMetaInfo.builder()
                .bankShortName("BOCOM")
                .bankName(ResManager.loadKDString("交通银行", "BOCOMDCMetaDataImpl_0", "ebg-note-banks-bocom-dc"))
                .bankVersionID(BANK_VERSION_ID)
                .bankVersionName(ResManager.loadKDString("交通银行直连版", "BOCOMDCMetaDataImpl_1", "ebg-note-banks-bocom-dc"))
                .description(ResManager.loadKDString("交通银行", "BOCOMDCMetaDataImpl_0", "ebg-note-banks-bocom-dc"))
                .keyNames(Lists.newArrayList())
                .build();
    }

    public List<BankLoginConfig> getBankLoginConfig() {
        // There are eight settings, in this order. Customer and user numbers have no default. The
        // front-end IP and port have an empty default and two false flags. Protocol defaults to
        // http and charset to GBK, each with a true flag. Timeout defaults to "3". Last comes a
        // test business date in yyyyMMdd, to be left empty in production.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("corpNo", ResManager.loadKDString("企业客户号", "BOCOMDCMetaDataImpl_2", "ebg-note-banks-bocom-dc")),
                BankLoginConfigUtil.getBankLoginConfig("userNo", ResManager.loadKDString("企业用户号", "BOCOMDCMetaDataImpl_3", "ebg-note-banks-bocom-dc")),
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("前置机IP地址", "BOCOMDCMetaDataImpl_4", "ebg-note-banks-bocom-dc"), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("前置机端口号", "BOCOMDCMetaDataImpl_5", "ebg-note-banks-bocom-dc"), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "BOCOMDCMetaDataImpl_6", "ebg-note-banks-bocom-dc"), "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置", "BOCOMDCMetaDataImpl_7", "ebg-note-banks-bocom-dc"), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "BOCOMDCMetaDataImpl_8", "ebg-note-banks-bocom-dc"), "GBK", true),
                BankLoginConfigUtil.getBankLoginConfig("signDate4Test", ResManager.loadKDString("测试环境的业务日期（yyyyMMdd，生产环境留空）", "BOCOMDCMetaDataImpl_9", "ebg-note-banks-bocom-dc"))
        );
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        // NoteReceivablePretreat, NoteDetailPretreat and BankBusinessConfig are not imported, so
        // they resolve to classes in this same package. Two different classes are named
        // EndorseInfoImpl, one for each note generation, so both are written with their full
        // package names.
        return Lists.newArrayList(
                NoteReceivablePretreat.class, NoteDetailPretreat.class,
                //一代票据
                SigninNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class, QueryDiscountNoteReceivableImpl.class,
                PledgeNoteReceivableImpl.class, QueryPledgeNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class, QueryPaymentNoteReceivableImpl.class,
                kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo.EndorseInfoImpl.class,
                //新一代票据
                CodelessSigninNoteReceivableImpl.class, CodelessQuerySigninNoteReceivableImpl.class,
                CodelessEndorseNoteReceivableImpl.class, CodelessQueryEndorseNoteReceivableImpl.class,
                CodelessDiscountNoteReceivableImpl.class, CodelessQueryDiscountNoteReceivableImpl.class,
                CodelessPledgeNoteReceivableImpl.class, CodelessQueryPledgeNoteReceivableImpl.class,
                CodelessPaymentNoteReceivableImpl.class, CodelessQueryPaymentNoteReceivableImpl.class,
                CodelessNoteDetailImpl.class, CodelessNoteHoldImpl.class,
                kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl.class);
    }

    /**
     * Empty lists: this version supplies no bank-specific batch or detail sequence-ID creators.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Properties come from this package's BankBusinessConfig, and a new instance is returned on
     * each call.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
