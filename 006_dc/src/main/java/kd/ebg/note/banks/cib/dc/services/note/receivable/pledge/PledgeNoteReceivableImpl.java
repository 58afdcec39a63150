/*
 * Builds the XML request that submits a batch of receivable notes for pledge, and turns the bank's
 * immediate reply into a payment state on each note. The source account comes from the request's
 * bank account. The receiving account, name and bank number, and the draft type, come from the
 * first note only. Every note gets a CONTENT entry and shares one transaction id, stored as its
 * request serial number. parse reads the single STATUS block, so the whole batch is marked failed
 * or submitted together. QueryPledgeNoteReceivableImpl handles later status checks.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.pledge;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The outgoing ACCTFROM account is taken from the request's bank account, not from any
        // note.
        BankAcnt acnt = request.getAcnt();
        // The list must be non-empty, or get(0) throws IndexOutOfBoundsException. The draft type
        // and payee details of later notes are never read.
        NoteReceivableInfo info = receivableInfos.get(0);
        // The transaction id is today's yyyyMMdd date plus Sequence.gen16Sequence(). It is reused
        // as the serial number of every note in the batch.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBIMPAWNTRNRQ = JDomUtils.addChild(msgsv, "EBIMPAWNTRNRQ");
        JDomUtils.addChild(EBIMPAWNTRNRQ, "TRNUID", TRNUID);
        Element EBIMPAWNTRNRQ_RQBODY = JDomUtils.addChild(EBIMPAWNTRNRQ, "RQBODY");
        // These two elements are added empty so they stay ahead of APPDATE. They are filled with
        // the count and sum after the loop.
        JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "APPDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
        Element RQBODY_ACCTFROM = JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "ACCTFROM");
        JDomUtils.addChild(RQBODY_ACCTFROM, "ACCTID", acnt.getAccNo());
        JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "ISCIB", "Y");

        // ACCTTO is built from the first note's payee account number, name and bank CNAPS code.
        // Any of these that is null is passed straight to addChild.
        Element RQBODY_ACCTTO = JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "ACCTTO");
        JDomUtils.addChild(RQBODY_ACCTTO, "ACCTID", info.getPayeeAccNo());
        JDomUtils.addChild(RQBODY_ACCTTO, "NAME", info.getPayeeAccName());
        JDomUtils.addChild(RQBODY_ACCTTO, "BANKNUM", info.getPayeeBankCnaps());
        JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "MEMO", "");
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        // INDX numbers the entries from 1 in list order. Unlike the payment request, only BILLCODE
        // and BILLAMT are sent per note.
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            noteReceivableInfo.setRqstserialno(TRNUID);
            count++;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBIMPAWNTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count+"");
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");

            // A null amount makes add throw NullPointerException. Three notes of 10, 20 and 30.5
            // give TOTALCOUNT "3" and TOTALAMT "60.5".
            totalAmt = totalAmt.add(noteReceivableInfo.getAmount());
        }
        JDomUtils.getChildElement(EBIMPAWNTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBIMPAWNTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        // Serialization uses the charset held in the current request context.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;


    }

    /**
     * Expects SECURITIES_MSGSRSV1, then EBIMPAWNTRNRS, then STATUS; a missing one throws
     * NullPointerException. A CODE of "0" sets SUBMITED with the localized "bank processing" text
     * for all notes. Any other CODE sets FAIL with the bank's code and MESSAGE.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(responseStr);

        Element msgsrsv = root.getChild("SECURITIES_MSGSRSV1");
        Element EBIMPAWNTRNRS = msgsrsv.getChild("EBIMPAWNTRNRS");
        Element STATUS = EBIMPAWNTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PledgeNoteReceivableImpl_0",
                            "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        }
        return receivableInfos;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    /**
     * Returns the localized word for pledge, looked up under the key PledgeNoteReceivableImpl_1.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_1",
                "ebg-note-banks-cib-dc", new Object[0]);
    }

    /**
     * Every note is accepted by this implementation.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
