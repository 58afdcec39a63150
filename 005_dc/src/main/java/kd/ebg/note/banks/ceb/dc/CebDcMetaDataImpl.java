/*
 * Describes one bank channel for the note service: its identity and concurrency limit, the login
 * settings a user fills in to connect, the list of service classes that carry out each note
 * operation, and its business property config. Every method builds and returns a fresh value on
 * each call, and the class holds no instance state; the concurrency limit is read from a JVM
 * system property at call time, so a changed property takes effect on the next call. The two init
 * hooks do nothing.
 */
package kd.ebg.note.banks.ceb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ceb.dc.service.NotePayablePretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.CodelessNotePayablePretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.CodelessNoteReceivablePretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.CodelessDetailImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.CodelessHoldImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.CodelessInfoImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.NoteDetailPretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.accept.CodelessQueryAcceptImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.cancle.CodelessCanclePayableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.receive.CodelessQueryReceiveImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.receive.CodelessReceiveImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.register.CodelessQueryRegistImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.payable.revocation.CodelessRevocationImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.cancle.CodelessCancleReceivableImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.ceb.dc.service.codeless.receivable.signin.CodelessSigninImpl;
import kd.ebg.note.banks.ceb.dc.service.detail.NoteDetailImpl;
import kd.ebg.note.banks.ceb.dc.service.detail.OldNoteDetailPretreatImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.cancel.queryinfo.QueryCancelInfoImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.receive.QueryReceiveInfoImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.register.NoteImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.ceb.dc.service.payable.revocation.QueryRevocationInfo;
import kd.ebg.note.banks.ceb.dc.service.receivable.cancel.QueryCancelInfo;
import kd.ebg.note.banks.ceb.dc.service.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.ceb.dc.service.receivable.endorse.QueryEndorseInfo;
import kd.ebg.note.banks.ceb.dc.service.receivable.payment.QueryPaymentInfo;
import kd.ebg.note.banks.ceb.dc.service.receivable.pledge.QueryPledgeInfo;
import kd.ebg.note.banks.ceb.dc.service.receivable.repledge.QueryRepledgeInfo;
import kd.ebg.note.banks.ceb.dc.service.receivable.signin.QuerySignInfo;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * Implements the collector by filling in the getters of the metadata template; the public key
 * constants below double as the names of login config entries, so renaming one changes the stored
 * key.
 */
public class CebDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the login entry labelled as the online-banking customer number; the four keys here
     * feed getBankLoginConfig.
     */
    public static final String CIF_NO = "CifNo";
    public static final String USER_ID = "UserID";
    /**
     * Key of the password entry, which getBankLoginConfig marks as a password field through
     * set2password.
     */
    public static final String USER_PD = "UserPassword";
    public static final String OPERATOR_ID = "OperatorID";

    /**
     * Key of the test-environment date entry; its help text asks for yyyy-MM-dd and says to leave
     * it blank in production.
     */
    public static final String SIGNDATE4Test = "SignDate4Test";

    /**
     * Builds the version metadata, taking the concurrency limit from a system property and all
     * display text from one resource key.
     */
    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Name of the JVM system property, such as -DCEB_DC_concurrentCount=5, that overrides the
        // default concurrency of 0.
        String CEB_DC = "CEB_DC_concurrentCount";
        int concurrentCount = 0;
        // Any failure leaves concurrentCount at 0: an unset or empty property skips parsing, and
        // text such as "abc" throws NumberFormatException, which the empty catch swallows. Values
        // that parse are passed on unchecked, so "-1" yields -1 and "8" yields 8.
        try {
            String keyvalue = System.getProperty(CEB_DC);
            if (!StringUtils.isEmpty(keyvalue)) {
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
        }
        // Bank name, version name and description all load resource key CebDcMetaDataImpl_0, so
        // they always show the same localized text; keyNames is an empty list, not null.
        return BankVersionMetaInfo.builder()
                .bankShortName("CEB")
                .bankName(ResManager.loadKDString("光大银行直联版", "CebDcMetaDataImpl_0", "ebg-note-banks-ceb-dc", new Object[0]))
                .bankVersionID("CEB_DC")
                .bankVersionName(ResManager.loadKDString("光大银行直联版", "CebDcMetaDataImpl_0", "ebg-note-banks-ceb-dc", new Object[0]))
                .description(ResManager.loadKDString("光大银行直联版", "CebDcMetaDataImpl_0", "ebg-note-banks-ceb-dc", new Object[0]))
                .keyNames(Lists.newArrayList()).concurrentCount(concurrentCount)
                .build();
    }

    /**
     * Returns login settings in a fixed order: connection entries first (proxy IP, port, protocol
     * defaulting to http, timeout defaulting to "3", charset defaulting to GBK), then the identity
     * and credential entries keyed by this class's constants, and last the test-date entry. The
     * trailing booleans choose different overloads of BankLoginConfigUtil, so keep each argument
     * count as it is when editing an entry.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署CsiiProxy的服务器的IP地址", "CebDcMetaDataImpl_4", "ebg-note-banks-ceb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("CsiiProxy服务端口号。", "CebDcMetaDataImpl_5", "ebg-note-banks-ceb-dc", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CebDcMetaDataImpl_6", "ebg-note-banks-ceb-dc", new Object[0]), "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置", "CebDcMetaDataImpl_7", "ebg-note-banks-ceb-dc", new Object[0]), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CebDcMetaDataImpl_8", "ebg-note-banks-ceb-dc", new Object[0]), "GBK", true),
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, ResManager.loadKDString("企业编号", "CebDcMetaDataImpl_9", "ebg-note-banks-ceb-dc", new Object[0]), ResManager.loadKDString("用户号元素/企业编号，银行未额外提供时可录入网银客户号。", "CebDcMetaDataImpl_10", "ebg-note-banks-ceb-dc", new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig(USER_PD, ResManager.loadKDString("用户密码", "CebDcMetaDataImpl_11", "ebg-note-banks-ceb-dc", new Object[0]), "", false, false, false).set2password(),
                BankLoginConfigUtil.getBankLoginConfig(OPERATOR_ID, ResManager.loadKDString("用户号", "CebDcMetaDataImpl_12", "ebg-note-banks-ceb-dc", new Object[0]), ResManager.loadKDString("用户号/操作员号/提交人号/审核IC卡的卡号。", "CebDcMetaDataImpl_13", "ebg-note-banks-ceb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(CIF_NO, ResManager.loadKDString("网银客户号", "CebDcMetaDataImpl_14", "ebg-note-banks-ceb-dc", new Object[0]), ResManager.loadKDString("标识企业身份，与网银的客户号一致。", "CebDcMetaDataImpl_15", "ebg-note-banks-ceb-dc", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(SIGNDATE4Test, ResManager.loadKDString("光大银行测试环境时间。", "CebDcMetaDataImpl_16", "ebg-note-banks-ceb-dc", new Object[0]), ResManager.loadKDString("测试服务器日期非当前系统日期时设置，格式为yyyy-MM-dd，正式环境留空。", "CebDcMetaDataImpl_17", "ebg-note-banks-ceb-dc", new Object[0]),
                        "", false, true)
        );
    }

    /**
     * Lists every service implementation this channel offers, grouped roughly as: the note-detail
     * and legacy payable/receivable classes, then the pretreatment classes, then the codeless
     * variants. Several operations have a class named NoteImpl in different packages. Only the
     * register one is imported, so the rest must stay fully qualified; importing another would
     * clash with that simple name. A class left out of this list is not offered through this
     * channel's metadata.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                NoteDetailImpl.class,
                NoteImpl.class,
                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                kd.ebg.note.banks.ceb.dc.service.payable.cancel.NoteImpl.class,
                QueryCancelInfoImpl.class,
                kd.ebg.note.banks.ceb.dc.service.payable.receive.NoteImpl.class,
                QueryReceiveInfoImpl.class,
                kd.ebg.note.banks.ceb.dc.service.payable.revocation.NoteImpl.class,
                QueryRevocationInfo.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.cancel.NoteImpl.class,
                QueryCancelInfo.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.discount.NoteImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.endorse.NoteImpl.class,
                QueryEndorseInfo.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.payment.NoteImpl.class,
                QueryPaymentInfo.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.pledge.NoteImpl.class,
                QueryPledgeInfo.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.repledge.NoteImpl.class,
                QueryRepledgeInfo.class,
                kd.ebg.note.banks.ceb.dc.service.receivable.signin.NoteImpl.class,
                QuerySignInfo.class,
                NoteReceivablePretreatImpl.class,
                NotePayablePretreatImpl.class,
                QueryRegisterNotePayableImpl.class,
                CodelessDetailImpl.class,
                CodelessInfoImpl.class,
                CodelessHoldImpl.class,
                QueryPayableImpl.class,

                CodelessNotePayablePretreatImpl.class,
                CodelessNoteReceivablePretreatImpl.class,

                CodelessAcceptImpl.class,
                CodelessReceiveImpl.class,
                CodelessRegisterImpl.class,
                CodelessRevocationImpl.class,
                CodelessCanclePayableImpl.class,

                CodelessDiscountImpl.class,
                CodelessEndorseImpl.class,
                CodelessSigninImpl.class,
                CodelessPaymentImpl.class,
                CodelessCancleReceivableImpl.class,

                OldNoteDetailPretreatImpl.class,
                NoteDetailPretreatImpl.class,
                CodelessQueryRegistImpl.class,
                CodelessQueryAcceptImpl.class,
                CodelessQueryReceiveImpl.class,

                QueryReceivableImpl.class
        );
    }

    /**
     * No batch sequence ID creator is supplied; the empty list is mutable and fresh on each call.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * No detail sequence ID creator is supplied, so this channel relies on whatever the caller
     * does when none is given.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * BankBusinessConfig has no import, so it resolves from this same package; a new instance is
     * created on every call, so no state is shared between callers.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Empty: this channel needs no base configuration set-up beyond what the getters return.
     */
    @Override
    public void baseConfigInit() {

    }

    /**
     * Empty: metadata is produced on demand by the getters rather than prepared here.
     */
    @Override
    public void metaDataInit() {

    }

}
