/*
 * Describes the BOC_NET bank version to the note framework: its identity, the login fields a user
 * fills in, the service classes that carry out note business, and its property config. Each method
 * builds a new object or list on every call and keeps no state between calls. A caller that
 * changes a returned list therefore does not change what later calls return.
 */
package kd.ebg.note.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.boc.net.service.NotePayableAdapterImpl;
import kd.ebg.note.banks.boc.net.service.NoteReceivableAdapterImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.DetailInfoImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.EndorseInfoImpl;
import kd.ebg.note.banks.boc.net.service.codeless.detail.NoteDetailPretreat;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableStatusImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.accept.AcceptImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.boc.net.service.codeless.payable.revocation.RevocationImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveStatusImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.cancle.CancleReceivableImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.discount.DiscountImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.endorse.EndorseImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.payment.PaymentImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.QuerySignImpl;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.SignImpl;
import kd.ebg.note.banks.boc.net.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.boc.net.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 中国银行网银版票据元数据：登录配置、业务实现类与属性配置
 */
public class BOCNETMetaDataImpl implements BankMetaDataCollector {

    /**
     * Builds the version identity with short name BOC and version ID BOC_NET. The bank name and
     * the description load the same resource key, so both show the same localized text. The key
     * name list is empty.
     */
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return BankVersionMetaInfo.builder()
                .bankShortName("BOC")
                .bankName(ResManager.loadKDString("中国银行", "BOCNETMetaDataImpl_0", "ebg-note-banks-boc-net"))
                .bankVersionID("BOC_NET")
                .bankVersionName(ResManager.loadKDString("中国银行网银版", "BOCNETMetaDataImpl_1", "ebg-note-banks-boc-net"))
                .description(ResManager.loadKDString("中国银行", "BOCNETMetaDataImpl_0", "ebg-note-banks-boc-net"))
                .keyNames(Lists.newArrayList())
                .build();
    }

    public List<BankLoginConfig> getBankLoginConfig() {
        // Returns nine login fields in display order. Customer number, operator and terminal use
        // the two-argument form, with no default. Protocol, timeout and charset default to http, 3
        // and GBK. The password is the only field with three flags after its empty default, while
        // IP and port each carry two.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("custid", ResManager.loadKDString("企业客户号", "BOCNETMetaDataImpl_2", "ebg-note-banks-boc-net")),
                BankLoginConfigUtil.getBankLoginConfig("cusopr", ResManager.loadKDString("操作员", "BOCNETMetaDataImpl_3", "ebg-note-banks-boc-net")),
                BankLoginConfigUtil.getBankLoginConfig("oprpwd", ResManager.loadKDString("操作员密码", "BOCNETMetaDataImpl_4", "ebg-note-banks-boc-net"), "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig("termid", ResManager.loadKDString("终端号", "BOCNETMetaDataImpl_5", "ebg-note-banks-boc-net")),
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("网银前置机IP地址", "BOCNETMetaDataImpl_6", "ebg-note-banks-boc-net"), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("网银前置机端口号", "BOCNETMetaDataImpl_7", "ebg-note-banks-boc-net"), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "BOCNETMetaDataImpl_8", "ebg-note-banks-boc-net"), "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置", "BOCNETMetaDataImpl_9", "ebg-note-banks-boc-net"), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "BOCNETMetaDataImpl_10", "ebg-note-banks-boc-net"), "GBK", true)
        );
    }

    /**
     * Registers 25 service classes, and the bound on the list type means each one must implement
     * IBankService. The first four come from the service.note packages. The rest come from the
     * service.codeless payable, receivable and detail packages, plus the two adapter classes that
     * sit directly in the service package.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                // 旧票据接口
                NoteDetailImpl.class, QueryRegisterNotePayableImpl.class, QueryAcceptNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,
                // 新票据接口
                NotePayableAdapterImpl.class, CodelessRegisterImpl.class, AcceptImpl.class, ReceiveImpl.class,
                RevocationImpl.class, CanclePayableImpl.class, QueryPayableImpl.class, QueryPayableStatusImpl.class,
                NoteReceivableAdapterImpl.class, SignImpl.class, EndorseImpl.class, DiscountImpl.class, PaymentImpl.class,
                CancleReceivableImpl.class, QueryReceiveImpl.class, QueryReceiveStatusImpl.class, QuerySignImpl.class,
                NoteDetailPretreat.class, DetailImpl.class, DetailInfoImpl.class, EndorseInfoImpl.class
        );
    }

    /**
     * Returns a fresh empty list, so this version names no batch sequence ID creator classes of
     * its own.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Likewise returns a fresh empty list, so no detail sequence ID creator classes are named.
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * BankBusinessConfig has no import, so it lives in this same package. A new instance is
     * created on every call, so callers get a different object each time.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
