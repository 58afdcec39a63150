/*
 * Registers the direct-connect no-code note bank version with the framework. baseConfigInit sets
 * the message charset, metaDataInit the display names, the version id CCB_DC and the short name,
 * getBankLoginBanksConfig declares the four login fields, and getBizImplClasses lists the service
 * classes the version offers. No batch or detail sequence-id creators and no property config are
 * supplied.
 */
package kd.ebg.note.banks.ccb.dc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.ccb.dc.services.codeless.CodelessNotePayablePretreatImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.CodelessNoteReceivablePretreatImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo.CodelessHoldImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo.NoteInfosImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.register.CodelessQueryRegister;
import kd.ebg.note.banks.ccb.dc.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.discount.CodelessQueryDiscountImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessBatchEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse.CodelessQueryEndorseImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment.CodelessPaymentImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.payment.CodelessQueryPaymentImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge.CodelessPledgeImpl;
import kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge.CodelessQueryPledgeImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

/**
 * 建设银行直连版（无码化）票据元数据
 */
public class CcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // GB18030 covers all of GBK, so text that GBK can encode keeps the same bytes.
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        // The same resource key CcbDcMetaDataImpl_0 supplies both the bank name and the
        // description, so editing that text changes both.
        setBankName(ResManager.loadKDString("建设银行", "CcbDcMetaDataImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
        // Version id and short name are plain constants, not localized strings.
        setBankVersionID("CCB_DC");
        setBankShortName("CCB");
        setBankVersionName(ResManager.loadKDString("建设银行直连版", "CcbDcMetaDataImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
        setDescription(ResManager.loadKDString("建设银行", "CcbDcMetaDataImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Login parameter keys CUST_ID, USER_ID, PASSWORD and QD_ID; only PASSWORD uses the longer
        // overload, with an empty default and the flags false, false, true, which set it apart
        // from the other three.
        return Arrays.asList(
                BankLoginConfigUtil.getBankLoginConfig("CUST_ID", ResManager.loadKDString("客户号", "CcbDcMetaDataImpl_2", "ebg-note-banks-ccb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig("USER_ID", ResManager.loadKDString("操作员号", "CcbDcMetaDataImpl_3", "ebg-note-banks-ccb-dc", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig("PASSWORD", ResManager.loadKDString("操作员密码", "CcbDcMetaDataImpl_4", "ebg-note-banks-ccb-dc", new Object[0]), "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig("QD_ID", ResManager.loadKDString("渠道签约编号", "CcbDcMetaDataImpl_5", "ebg-note-banks-ccb-dc", new Object[0])));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Fifteen classes are listed, with each submission class next to its query class, as
        // CodelessPaymentImpl with CodelessQueryPaymentImpl; a new service class has to be added
        // here to be returned with the others.
        return Arrays.asList(CodelessHoldImpl.class, NoteInfosImpl.class,
                CodelessNotePayablePretreatImpl.class, CodelessRegisterImpl.class, CodelessQueryRegister.class,
                CodelessNoteReceivablePretreatImpl.class,
                CodelessEndorseImpl.class, CodelessBatchEndorseImpl.class, CodelessQueryEndorseImpl.class,
                CodelessDiscountImpl.class, CodelessQueryDiscountImpl.class,
                CodelessPaymentImpl.class, CodelessQueryPaymentImpl.class,
                CodelessPledgeImpl.class, CodelessQueryPledgeImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty immutable lists: this version declares no bank-side batch or detail sequence-id
        // creators.
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Collections.emptyList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns null, not an empty config, for the property config.
        return null;
    }
}
