/*
 * Describes the ZSB_OPA bank version to the note framework. It builds the version info, reading
 * the concurrency limit from a JVM system property. It also supplies one login field, the service
 * classes for payable, receivable, detail and query work, and no batch or detail sequence-ID
 * creators. Property items come from a new BankBusinessConfig. The public static strings are
 * shared key names that other classes read from here.
 */
package kd.ebg.note.banks.zsb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.zsb.opa.services.NotePayableAdapterImpl;
import kd.ebg.note.banks.zsb.opa.services.NoteRecivableAdapterImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.CodelessNotePayablePretreatImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.CodelessNoteReceivablePretreatImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.detail.CodelessNoteDetailPretreatImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.detail.CodelssNoteDetailImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.detail.CodelssNoteHoldImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.detail.CodelssNoteInfoImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.detail.OldNoteDetailPretreatImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.info.DiscountInfo;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.accept.CodelessAcceptImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.cancle.CodelessCanclePayableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.receive.CodelessReceiveImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.register.QueryRegisterImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.revocation.CodelessRevocationImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.cancle.CodelessCancleReceivableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.pledge.CodelessPledgeImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.signin.CodelessSigninImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class ZsbOpaMetaDataImpl implements BankMetaDataCollector {
    /**
     * Each of these key constants has a value equal to its own name, such as openid holding
     * "openid". These fields are not final, so any class can reassign them for every reader.
     */
    public static String openid = "openid";
    public static String appid = "appid";
    public static String appkey = "appkey";
    public static String cfcafile = "cfcafile";
    public static String cerfile = "cerfile";
    public static String cfcaAcnum = "cfcaAcnum";
    public static String waiting4Data = "waiting4Data";

    public static String baseurl = "baseurl";

    /**
     * Unlike the fields above, the value here differs from the name: masterId holds "masterIds"
     * with a trailing s.
     */
    public static final String masterId = "masterIds";
    public static final String L1ACNTS = "L1ACNTS";

     public static final String receipt_is_api = "api"; // 方式标识

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // The system property ZSB_OPA_concurrentCount sets the concurrency limit. Starting JVM
        // with -DZSB_OPA_concurrentCount=5 gives 5. An unset or empty property leaves 0. A value
        // such as "abc" makes parseInt throw, the empty catch swallows the error, and the count
        // stays 0.
        String spdb = "ZSB_OPA_concurrentCount";
        int concurrentCount = 0;
        try {
            String keyvalue = System.getProperty(spdb);
            if (!StringUtils.isEmpty(keyvalue)) {
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
        }

        // The version ID here is the same "ZSB_OPA" that BankBusinessConfig returns. The
        // description reuses resource key ZsbOpaMetaDataImpl_0, so it shows the same localized
        // text as the bank name. keyNames is an empty list.
        return BankVersionMetaInfo.builder()
                .bankShortName("ZSB")
                .bankName(ResManager.loadKDString("浙商银行","ZsbOpaMetaDataImpl_0","ebg-note-banks-zsb-opa",new Object[0]))
                .bankVersionID("ZSB_OPA")
                .bankVersionName(ResManager.loadKDString("浙商银行开放平台版","ZsbOpaMetaDataImpl_1","ebg-note-banks-zsb-opa",new Object[0]))
                .description(ResManager.loadKDString("浙商银行","ZsbOpaMetaDataImpl_0","ebg-note-banks-zsb-opa",new Object[0]))
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Declares a single login field, "ip", with a localized label, an empty default and both
        // boolean flags false.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("部署NCSafeClient的服务器的IP地址。","ZsbOpaMetaDataImpl_2","ebg-note-banks-zsb-opa",new Object[0]), "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Lists the service classes this collector reports: the two ECDS adapters, the pretreat
        // classes, the payable and receivable operations, and the detail, holding, info and
        // discount queries. A new service class must be added here to be reported.
        return Lists.newArrayList(
                NotePayableAdapterImpl.class,
                NoteRecivableAdapterImpl.class,
                CodelessNoteDetailPretreatImpl.class,
                CodelssNoteDetailImpl.class,
                CodelessCanclePayableImpl.class,
                CodelessReceiveImpl.class,
                CodelessRegisterImpl.class,
                CodelessRevocationImpl.class,
                QueryPayableImpl.class,
                CodelessCancleReceivableImpl.class,
                CodelessDiscountImpl.class,
                CodelessEndorseImpl.class,
                CodelessPaymentImpl.class,
                CodelessSigninImpl.class,
                QueryReceivableImpl.class,
                CodelessNotePayablePretreatImpl.class,
                CodelessNoteReceivablePretreatImpl.class,
                OldNoteDetailPretreatImpl.class,
                CodelessAcceptImpl.class,
                QueryRegisterImpl.class,
                CodelessPledgeImpl.class,
                CodelssNoteHoldImpl.class,
                DiscountInfo.class,
                CodelssNoteInfoImpl.class
         );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creator is supplied; a new empty list is returned on each call.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on every call, so no instance is shared between
        // callers.
        return new BankBusinessConfig();
    }

}
