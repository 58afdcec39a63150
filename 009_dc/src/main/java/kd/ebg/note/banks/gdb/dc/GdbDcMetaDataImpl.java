/*
 * Describes the GDB electronic-note bank channel to the note framework. It supplies connection
 * defaults, display names, the login fields a user fills in, and the service classes that carry
 * out each note operation. baseConfigInit and metaDataInit populate the inherited template fields,
 * and the list-returning getters are read separately. The string constants are the keys of those
 * login fields.
 */
package kd.ebg.note.banks.gdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 广发银行 电票相关
 */
public class GdbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key for the operator login field; together with CIPH it holds the handling operator's
     * credentials listed in getBankLoginConfig.
     */
    public final static String OPERATOR = "OPERATOR";
    public final static String CIPH = "PASSWORD";
    public final static String TEST_DATE = "TEST_DATE";
    public final static String APP_ID = "APP_ID";
    /**
     * Unlike the other keys this one is lower-case; keys are used exactly as written, so any
     * lookup must match that case.
     */
    public final static String CST_NO = "cst_no";

    /**
     * Not final, unlike the keys above, so whatever value it holds when getBankLoginConfig runs
     * becomes that entry's key.
     */
    public static String PublicKey = "public_key";
    public static String MAC_ADD = "MAC_ADD";
    public static String CHARSET_NOTE = "CHARSET_NOTE";
    public static String PORT_NOTE = "PORT_NOTE";
    public static String PROTOCOL_NOTE = "PROTOCOL_NOTE";

    /**
     * Sets channel-wide defaults: TCP as the exchange protocol, a timeout of 3 and GBK as the
     * character set; the note-specific charset, port and protocol are separate login fields
     * (CHARSET_NOTE, PORT_NOTE, PROTOCOL_NOTE).
     */
    @Override
    public void baseConfigInit() {

        setExchangeProtocol("TCP");
        setTimeOut(3);

        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {

        // The bank name and the description below load the same resource key, GdbDcMetaDataImpl_0,
        // so they show the same localised text.
        setBankName(ResManager.loadKDString("广发银行", "GdbDcMetaDataImpl_0", "ebg-note-banks-gdb-dc", new Object[0]));
        setBankVersionID("GDB_DC");
        setBankShortName("GDB");
        //版本名称
        setBankVersionName(ResManager.loadKDString("广发银行直联版", "GdbDcMetaDataImpl_1", "ebg-note-banks-gdb-dc", new Object[0]));
        //描述
        setDescription(ResManager.loadKDString("广发银行", "GdbDcMetaDataImpl_0", "ebg-note-banks-gdb-dc", new Object[0]));
        // An empty key-name list is set, so no key names are declared for this bank.
        setKeyNames(Lists.newArrayList());


    }

    /**
     * Builds the login fields in display order, each a key plus a localised label. The list has
     * twelve entries, from server ip and exchangePort through the three note-specific settings,
     * and a new list is built on every call.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("银企直联服务器的IP", "GdbDcMetaDataImpl_2", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("银企直联服务器的'端口'", "GdbDcMetaDataImpl_3", "ebg-note-banks-gdb-dc", new Object[0])),
                // 且经办 操作员和操作密码
                BankLoginConfigUtil.getBankLoginConfig(OPERATOR, ResManager.loadKDString("操作员", "GdbDcMetaDataImpl_4", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(CIPH, ResManager.loadKDString("操作密码", "GdbDcMetaDataImpl_5", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(TEST_DATE, ResManager.loadKDString("银行测试服务器日期", "GdbDcMetaDataImpl_6", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(APP_ID, ResManager.loadKDString("应用编号", "GdbDcMetaDataImpl_7", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(CST_NO, ResManager.loadKDString("电票企业客户号", "GdbDcMetaDataImpl_8", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(PublicKey, ResManager.loadKDString("银行公钥", "GdbDcMetaDataImpl_9", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(MAC_ADD, ResManager.loadKDString("mac地址", "GdbDcMetaDataImpl_11", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(CHARSET_NOTE, ResManager.loadKDString("电票字符集", "GdbDcMetaDataImpl_10", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(PORT_NOTE, ResManager.loadKDString("电票端口", "GdbDcMetaDataImpl_12", "ebg-note-banks-gdb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(PROTOCOL_NOTE, ResManager.loadKDString("电票协议", "GdbDcMetaDataImpl_13", "ebg-note-banks-gdb-dc", new Object[0]))
        );
    }

    /**
     * No extra login fields; a new empty list is returned each call.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        return Lists.newArrayList();

    }

    /**
     * Registers the service classes this bank offers: detail, holding and note-info queries;
     * payable operations (register, cancel, accept, receive, revocation); and receivable
     * operations (cancel, discount, endorse, payment, pledge, sign-in). It also lists their result
     * queries and the old detail pretreatment and adapters kept alongside the new ones. A class
     * left out here is not registered for this bank.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                kd.ebg.note.banks.gdb.dc.services.newnote.detail.CodeLessNoteDetailPretreat.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.detail.CodelessNoteDetailImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.detail.CodelessNoteHoldImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.detail.CodelessNoteInfoImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.register.CodelessRegisterNotePayableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.NotePayableAdapterImpl.class,
                kd.ebg.note.banks.gdb.dc.services.NoteRecivableAdapterImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.cancel.CodelessCancelNotePayableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.accept.CodelessAcceptNotePayableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.receive.CodelessReceiveNotePayableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.cancel.CodelessCancleNoteReceivableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.discount.CodelessDiscountNoteReceivableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.endorse.CodelessEndorseNoteReceivableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.payment.CodelessPaymentNoteReceivableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.pledge.CodelessPledgeNoteReceivableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.signin.CodelessSigninNoteReceivableImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.revocation.CodelessRevocationNotePayableImpl.class,      //撤销
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.signin.QuerySigninReceive.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.CodelessQueryRegisterImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.QueryReceive.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.cancel.CodelessQueryCancelImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.payable.register.CodelessQueryImpl.class,
                kd.ebg.note.banks.gdb.dc.services.newnote.receivable.cancel.QueryCancelReceive.class,
                // 老的 票据明细查询
                kd.ebg.note.banks.gdb.dc.services.newnote.detail.OldCodeLessNoteDetailPretreat.class,
                kd.ebg.note.banks.gdb.dc.services.OldNotePayableAdapterImpl.class,
                kd.ebg.note.banks.gdb.dc.services.OldNoteRecivableAdapterImpl.class
        );
    }

    /**
     * No batch sequence-id creator is supplied.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * No detail sequence-id creator is supplied.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Returns a new BankBusinessConfig on each call.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
