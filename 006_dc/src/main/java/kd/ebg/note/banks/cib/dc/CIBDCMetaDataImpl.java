/*
 * Collects the registration data for the CIB direct-connect note bank version. It gives the
 * framework the descriptive meta info, with a concurrency count taken from a JVM system property,
 * and the login fields a user fills in: credentials, the CsiiProxy front-end connection, file
 * transfer settings and open-platform API access. It also lists the service implementation classes
 * for both the old and the new note interfaces, returns empty lists of batch and detail
 * sequence-ID creators, and supplies a BankBusinessConfig for the business options.
 * BANK_VERSION_ID is shared with BankBusinessConfig, which links the two.
 */
package kd.ebg.note.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cib.dc.services.NotePayableAdapterImpl;
import kd.ebg.note.banks.cib.dc.services.NoteRecivableAdapterImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.detail.HoldInfoImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.detail.NoteDetailPretreat;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.accept.CodeLessAcceptNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.cancel.CancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.ConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.QueryConfirmNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.receive.CodeLessReceiveNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.register.RegisterNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.revocation.CodeLessRevocationNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.cancel.ReceivableCancelNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.discount.ReceivableDiscountNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.endorse.ReceivableEndorseNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.payment.ReceivablePaymentNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge.ReceivablePledgeNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.repledge.ReceivableRepledgeNoteImpl;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.signin.ReceivableSigninNoteImpl;
import kd.ebg.note.banks.cib.dc.services.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.cancel.CancleNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.cancel.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.confirm.ConfirmNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.confirm.QueryConfirmNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.cancel.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.cancel.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.repledge.QueryRepledgeNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.repledge.RepledgeNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.cib.dc.services.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 兴业银行直连版票据元数据：登录配置、业务实现类与属性配置
 *
 */
public class CIBDCMetaDataImpl implements BankMetaDataCollector {

    /**
     * Also returned by BankBusinessConfig.getBankVersionID, so changing it here moves both the
     * meta info and the property options to the new ID together.
     */
    public final static String BANK_VERSION_ID = "CIB_DC";

    /**
     * These values are the keys under which getBankLoginConfig declares the credential fields;
     * changing a string changes the key the field is stored under, not only a Java name.
     */
    public final static String CID = "CID";
    public final static String OPNO = "OpNo";
    public final static String CIPHER = "pwd";

    /**
     * Keys for the file-transfer port and the front-end upload path fields declared in
     * getBankLoginConfig.
     */
    public final static String FILEPORT = "fileport";
    public final static String CONTRACTPAYH = "contractPath";


    //苍穹配置相关key
    public final static String appId = "appId";
    /**
     * Keys for the open-platform fields in the last group of getBankLoginConfig; the strings are
     * used as they stand, including the spelling of appSecuret.
     */
    public final static String url = "url";
    public final static String appSecuret = "appSecuret";
    public final static String accountId = "accountId";
    public final static String user = "user";

    /**
     * Builds the version descriptor each time it is called, re-reading the concurrency setting
     * rather than caching it.
     */
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        String count = "CIB_DC_concurrentCount";
        // Zero stays in effect when the property is unset or empty, or when it cannot be parsed:
        // for example "-DCIB_DC_concurrentCount=5" gives 5, but "abc" raises
        // NumberFormatException, which the catch below swallows, leaving 0.
        int concurrentCount = 0;
        try {
            String keyvalue = System.getProperty(count);
            // The emptiness check skips parsing when no property is set, so the common unset case
            // does not go through the exception path.
            if (!StringUtils.isEmpty(keyvalue))
                concurrentCount = Integer.parseInt(keyvalue);

        } catch (Exception e) {
            // 配置值非法时保持默认并发数
        }


        // The description reuses resource key CIBDCMetaDataImpl_0, so it shows the same text as
        // bankName; keyNames is an empty list.
        return BankVersionMetaInfo.builder()
                .bankShortName("CIB")
                .bankName(ResManager.loadKDString("兴业银行", "CIBDCMetaDataImpl_0", "ebg-note-banks-cib-dc"))
                .bankVersionID(BANK_VERSION_ID)
                .bankVersionName(ResManager.loadKDString("兴业银行直连版", "CIBDCMetaDataImpl_1", "ebg-note-banks-cib-dc"))
                .description(ResManager.loadKDString("兴业银行", "CIBDCMetaDataImpl_0", "ebg-note-banks-cib-dc"))
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();

    }

    /**
     * Declares the login fields in four groups: bank credentials, CsiiProxy front-end connection,
     * file transfer, and open-platform access. The two-argument overload gives no default value,
     * while the longer overloads add a default value and flags whose meaning is defined in
     * BankLoginConfigUtil.
     */
    public List<BankLoginConfig> getBankLoginConfig() {

        return Lists.newArrayList(

                BankLoginConfigUtil.getBankLoginConfig(CID, ResManager.loadKDString("企业代码/企业网银客户号", "CIBDCMetaDataImpl_3", "ebg-note-banks-cib-dc")),
                BankLoginConfigUtil.getBankLoginConfig(OPNO, ResManager.loadKDString("操作员/经办人", "CIBDCMetaDataImpl_4", "ebg-note-banks-cib-dc")),
                BankLoginConfigUtil.getBankLoginConfig(CIPHER, ResManager.loadKDString("密码", "CIBDCMetaDataImpl_5", "ebg-note-banks-cib-dc"), "",  false, false, true),

                //中前置
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署CsiiProxy的服务器的IP地址", "CIBDCMetaDataImpl_6", "ebg-note-banks-cib-dc"), "", false,false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("CsiiProxy服务端口号", "CIBDCMetaDataImpl_7", "ebg-note-banks-cib-dc"),"", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "CIBDCMetaDataImpl_8", "ebg-note-banks-cib-dc"),"http",true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置", "CIBDCMetaDataImpl_9", "ebg-note-banks-cib-dc"), "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "CIBDCMetaDataImpl_10", "ebg-note-banks-cib-dc"), "GBK", true),

                BankLoginConfigUtil.getBankLoginConfig(FILEPORT, ResManager.loadKDString("文件传输端口号", "CIBDCMetaDataImpl_11", "ebg-note-banks-cib-dc")),
                BankLoginConfigUtil.getBankLoginConfig(CONTRACTPAYH, ResManager.loadKDString("前置机文件上传路径", "CIBDCMetaDataImpl_17", "ebg-note-banks-cib-dc")),

                //苍穹
                BankLoginConfigUtil.getBankLoginConfig(url, ResManager.loadKDString("苍穹开放平台api地址", "CIBDCMetaDataImpl_12", "ebg-note-banks-cib-dc")),
                BankLoginConfigUtil.getBankLoginConfig(appId, ResManager.loadKDString("苍穹开放平台appid", "CIBDCMetaDataImpl_13", "ebg-note-banks-cib-dc")),
                BankLoginConfigUtil.getBankLoginConfig(appSecuret, ResManager.loadKDString("苍穹开放平台系统密码", "CIBDCMetaDataImpl_14", "ebg-note-banks-cib-dc"), "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig(accountId, ResManager.loadKDString("第三方苍穹平台租户号", "CIBDCMetaDataImpl_15", "ebg-note-banks-cib-dc")),
                BankLoginConfigUtil.getBankLoginConfig(user, ResManager.loadKDString("苍穹开放平台登陆用户名", "CIBDCMetaDataImpl_16", "ebg-note-banks-cib-dc"))

        );
    }

    /**
     * Lists every service implementation registered for this version, old note interfaces first
     * and new ones after. NoteDetailImpl, NoteDetailPretreat and QueryRegisterNotePayableImpl each
     * exist in both an old and a new package, so one copy of each is written with its full package
     * name to avoid clashing with the imported simple name. Adding a service class to this version
     * means adding it to this list.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {

        return Lists.newArrayList

                (NoteDetailImpl.class,
                        //旧票据接口
                        AcceptNotePayableImpl.class, CancleNotePayableImpl.class,
                        ReceiveNotePayableImpl.class, RegisterNotePayableImpl.class,
                        ReceivableRepledgeNoteImpl.class, RevocationNotePayableImpl.class, NotePayableAdapterImpl.class,
                        CancleNoteReceivableImpl.class, DiscountNoteReceivableImpl.class,
                        EndorseNoteReceivableImpl.class, PaymentNoteReceivableImpl.class,
                        PledgeNoteReceivableImpl.class, RepledgeNoteReceivableImpl.class,
                        SigninNoteReceivableImpl.class,
                        ConfirmNotePayableImpl.class,
                        QueryConfirmNotePayableImpl.class, QueryRegisterNotePayableImpl.class, QueryAcceptNotePayableImpl.class,
                        QueryCancleNotePayableImpl.class, QueryReceiveNotePayableImpl.class,
                        QueryRevocationNotePayableImpl.class, QueryCancleNoteReceivableImpl.class,
                        QueryDiscountNoteReceivableImpl.class, QueryEndorseNoteReceivableImpl.class,
                        QueryPaymentNoteReceivableImpl.class, QueryPledgeNoteReceivableImpl.class,
                        QueryRepledgeNoteReceivableImpl.class, QuerySigninNoteReceivableImpl.class,
                        NoteRecivableAdapterImpl.class,

                        //新票据接口
                        kd.ebg.note.banks.cib.dc.services.newnote.detail.NoteDetailImpl.class,
                        CodeLessAcceptNoteImpl.class,
                        CancelNoteImpl.class,
                        ConfirmNoteImpl.class,QueryConfirmNoteImpl.class,
                        CodeLessReceiveNoteImpl.class,
                        RegisterNoteImpl.class,
                        CodeLessRevocationNoteImpl.class,QueryNotePayableImpl.class,
                        ReceivableCancelNoteImpl.class,
                        ReceivableDiscountNoteImpl.class,
                        ReceivableEndorseNoteImpl.class,
                        ReceivablePaymentNoteImpl.class,
                        ReceivablePledgeNoteImpl.class,
                        ReceivableSigninNoteImpl.class,
                        QueryNoteReceivableImpl.class,
                        kd.ebg.note.banks.cib.dc.services.newnote.payable.register.QueryRegisterNotePayableImpl.class,
                        NoteDetailPretreat.class,
                        HoldInfoImpl.class,
                        kd.ebg.note.banks.cib.dc.services.note.detail.NoteDetailPretreat.class
                );
    }

    /**
     * No custom batch sequence-ID creators are supplied for this version.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * No custom detail sequence-ID creators are supplied either.
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * A new config object is created on each call, but its option items are static fields, so
     * every instance reads the same configured values.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
