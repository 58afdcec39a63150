/*
 * Describes one bank connector to the note framework: its transport defaults, display names and
 * identifiers, one extra login field, and the service classes registered for it. None of the
 * methods call each other or keep state of their own; each one either sets template values or
 * returns a fresh list or object. Most note operations are registered in a plain variant and a
 * Codeless variant. For detail queries, CodeLessNoteDetailPretreat points to the codeless classes
 * and matches requests whose isNewECDS is "0".
 */
package kd.ebg.note.banks.citic.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodeLessNoteDetailPretreat;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodelessNoteDetailImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodelessNoteHoldImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodelessNoteInfoImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.QueryPayable;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.accept.CodelessAcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.cancle.CodelessCancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.receive.CodelessReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessQueryRegisterImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.register.CodelessRegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.payable.revocation.CodelessRevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.QueryReceive;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.cancle.CodelessCancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.discount.CodelessDiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.endorse.CodelessEndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.payment.CodelessPaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.pledge.CodelessPledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.codeless.receivable.signin.CodelessSigninNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.citic.dc.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.citic.dc.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo.NoteDetailPretreat;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.citic.dc.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class CiticMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the extra login field. getBankLoginExtraConfig passes the same "username" literal
     * instead of this constant, so renaming one without the other splits them.
     */
    public static final String USERNAME = "username";

    @Override
    public void baseConfigInit() {
        // Transport and timeout for all traffic of this connector. The 3 is handed to the template
        // as is, in whatever unit the template uses.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        // Messages are encoded in GBK. The detail paging code decodes responses with
        // RequestContextUtils.getCharset() and does not read this setting directly.
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // Display texts come from ResManager.loadKDString with a resource key and the resource
        // project "ebg-note-banks-citic-dc". The Chinese text is the default text for that key.
        setBankName(ResManager.loadKDString("中信银行", "CiticMetaDataImpl_0", "ebg-note-banks-citic-dc", new Object[0]));
        // Version ID and short name are plain literals, not resource strings, so they are the same
        // in every language.
        setBankVersionID("CITIC_DC");
        setBankShortName("CITIC");
        setBankVersionName(ResManager.loadKDString("中信银行直联版", "CiticMetaDataImpl_1", "ebg-note-banks-citic-dc", new Object[0]));
        // Reuses key CiticMetaDataImpl_0, so the description and the bank name always show the
        // same translated text.
        setDescription(ResManager.loadKDString("中信银行", "CiticMetaDataImpl_0", "ebg-note-banks-citic-dc", new Object[0]));
        // Sets an empty list of key names, so this connector declares none.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Returns a one-element list for the extra login field: key "username", a label, a hint
        // text, an empty default and two flags that are both false. The util result is cast before
        // it goes into the list.
        return Lists.newArrayList((BankLoginConfig)BankLoginConfigUtil.getBankLoginConfig("username", ResManager.loadKDString("用户号", "CiticMetaDataImpl_5", "ebg-note-banks-citic-dc", new Object[0]), ResManager.loadKDString("用户代码/用户号", "CiticMetaDataImpl_6", "ebg-note-banks-citic-dc", new Object[0]), "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Every service class offered for this bank must appear in this list. Variants of one
        // operation are not always next to each other: the receive query, codeless revocation,
        // codeless pledge and codeless register query appear again near the end. Search the whole
        // list before adding a class so it is not entered twice, because Lists.newArrayList keeps
        // duplicates.
        return Lists.newArrayList(NoteDetailImpl.class,
                CodelessNoteDetailImpl.class,
                AcceptNotePayableImpl.class,
                CodelessAcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                CancleNotePayableImpl.class,
                CodelessCancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,               // 应付撤票结果查询

                ReceiveNotePayableImpl.class,
                CodelessReceiveNotePayableImpl.class,           // 应付：收货
                RegisterNotePayableImpl.class,                  // 应付：登记
                CodelessRegisterNotePayableImpl.class,          // 应付：登记
                QueryRegisterNotePayableImpl.class,             // 应付：登记结果查询
                RevocationNotePayableImpl.class,                // 应付：撤销登记
                QueryRevocationNotePayableImpl.class,           // 应付：撤销登记结果查询

                CancleNoteReceivableImpl.class,               // 应收撤票
                CodelessCancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class,               // 应收：贴现
                CodelessDiscountNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class,                // 应收：背书
                CodelessEndorseNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class,                // 应收：提示付款
                CodelessPaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                SigninNoteReceivableImpl.class,                 // 应收：签收
                CodelessSigninNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,

                NotePayablePretreatImpl.class,                // 请求带电票标识和不带电票标识的应付承兑汇票
                NoteReceivablePretreatImpl.class,             // 请求带电票标识和不带电票标识的应收承兑汇票
                QueryReceiveNotePayableImpl.class,          //收货查询(应付)
                PledgeNoteReceivableImpl.class,           //质押(应收)
                QueryPledgeNoteReceivableImpl.class,       //质押查询(应收）
                QueryPayable.class,                       //结果查询(应付)
                QueryReceive.class,                       //结果查询(应收)
                CodeLessNoteDetailPretreat.class,          //预查询
                NoteDetailPretreat.class,                  //预查询
                CodelessRevocationNotePayableImpl.class,   // 应付：撤销登记
                CodelessPledgeNoteReceivableImpl.class,       //质押(应收)
                CodelessQueryRegisterImpl.class,             // 应付：登记结果查询
                CodelessNoteInfoImpl.class,
                CodelessNoteHoldImpl.class
                );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // CITIC_DC_BankSeqIDCreator is referenced by its full package name even though it is in
        // this package. The raw Class array is passed as varargs, which gives a one-element list.
        return Lists.newArrayList(new Class[] { kd.ebg.note.banks.citic.dc.CITIC_DC_BankSeqIDCreator.class });
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Same creator as for batch IDs, so batch and detail sequence numbers come from one
        // generator class.
        return Lists.newArrayList(new Class[] { kd.ebg.note.banks.citic.dc.CITIC_DC_BankSeqIDCreator.class });
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on every call; nothing is cached.
        return new BankBusinessConfig();
    }
}
