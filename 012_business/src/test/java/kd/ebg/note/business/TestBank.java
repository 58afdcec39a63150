/*
 * Provides a bank version for tests. Its metadata registers a single class, Impl, that serves
 * payable and receivable drafts and their queries by echoing each request's infos back. Static
 * helpers set up the thread's EBContext and a request header for customer "c1" in CNY, so tests
 * can call the business methods as the host would.
 */
package kd.ebg.note.business;

import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestHeader;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/** Test-only bank: one implementation for payable and receivable drafts, two drafts a bank batch. */
public class TestBank implements BankMetaDataCollector {

    /**
     * Tests also use these two values to take the front-end lock for this bank version and login.
     */
    public static final String VERSION = "TEST_DC";
    public static final String LOGIN = "test_login";

    /** Sets the context as the host does, for account accNo. */
    public static EBContext enter(String subBizName, String accNo) {
        // The account built below carries the same version and login as the context;
        // EBContext.setContext then makes this context the current thread's.
        EBContext context = EBContext.builder().customID("c1").subBizName(subBizName).bankVersionID(VERSION)
                .bankLoginID(LOGIN).build();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setCurrency("CNY");
        acnt.setBankVersionId(VERSION);
        acnt.setBankLoginId(LOGIN);
        context.setBankAcnt(acnt);
        EBContext.setContext(context);
        return context;
    }

    /**
     * Only business type, sub-type, currency and customer are set; the rest of the header keeps
     * its defaults.
     */
    public static EBRequestHeader header(String bizType, String subBizType) {
        EBRequestHeader header = new EBRequestHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setCurrency("CNY");
        header.setCustomId("c1");
        return header;
    }

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return BankVersionMetaInfo.builder().bankVersionID(VERSION).build();
    }

    public List<BankLoginConfig> getBankLoginConfig() {
        return Collections.emptyList();
    }

    /**
     * Impl is the only implementation class registered for this version.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Collections.<Class<? extends IBankService>>singletonList(Impl.class);
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Collections.emptyList();
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Collections.emptyList();
    }

    public BankPropertyConfig getPropertyConfig() {
        return null;
    }

    public static class Impl implements INotePayable, IQueryNotePayable, INoteReceivable, IQueryNoteReceivable {
        public String getDeveloper() {
            return null;
        }

        public String getBizCode() {
            return null;
        }

        public String getBizDesc() {
            return null;
        }

        /**
         * Queries for drafts handled by Impl are answered by Impl itself.
         */
        public Class<Impl> defaultQueryClass() {
            return Impl.class;
        }

        /**
         * With batch size 2, QueryNotePayableUtil.setOfPay cuts a group of three drafts into parts
         * of 2 and 1; the payable test expects bank batches of two.
         */
        public int getBatchSize() {
            return 2;
        }

        /**
         * Every draft matches, so Impl is chosen whatever the draft's fields are.
         */
        public boolean match(NotePayableInfo info) {
            return true;
        }

        public boolean match(NoteReceivableInfo info) {
            return true;
        }

        /**
         * Answers with the request's own infos, unchanged, as the bank result.
         */
        public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
            return new EBBankNotePayableResponse(request.getNotePayableInfoList());
        }

        public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
            return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
        }
    }
}
