/*
 * Builds the XML request that submits a batch of receivable notes for payment, and turns the
 * bank's immediate reply into a payment state on each note. pack reads the header fields (drawer
 * account, draft type, auto-accept flag) from the first note only. It then writes one CONTENT
 * entry per note and stamps every note with the same transaction id as its request serial number.
 * parse reads only the single STATUS block of the reply, so all notes in the batch end up failed
 * or all end up submitted. Later status checks go to QueryPaymentNoteReceivableImpl, which
 * defaultQueryClass returns.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.payment;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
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

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The list must be non-empty, or get(0) throws IndexOutOfBoundsException. Only this first
        // note's drawer account, draft type and auto-accept flag reach the header, so every note
        // in the batch is treated as sharing them.
        NoteReceivableInfo info = receivableInfos.get(0);
        // The id is today's date as yyyyMMdd followed by Sequence.gen16Sequence(). It is written
        // into TRNUID and copied onto each note in the loop below.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBCUEPAYTRNRQ = JDomUtils.addChild(msgsv, "EBCUEPAYTRNRQ");
        JDomUtils.addChild(EBCUEPAYTRNRQ, "TRNUID", TRNUID);
        Element EBCUEPAYTRNRQ_RQBODY = JDomUtils.addChild(EBCUEPAYTRNRQ, "RQBODY");
        // TOTALCOUNT and TOTALAMT are added empty here so they keep their place ahead of APPDATE.
        // They are filled in only after the loop has counted and summed the notes.
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "APPDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "CUETYPE", "01");
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        // An auto-accept value of exactly "0" gives SM00. Any other value, null included, gives
        // SM01.
        if ("0".equals(info.getAutoAccept())) {
            JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "LQMODE", "SM00");
        } else {
            JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "LQMODE", "SM01");
        }
        JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "MEMO", "");
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        // INDX is 1-based and follows list order. BILLAMT and CUEAMT both carry the note's full
        // amount.
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            noteReceivableInfo.setRqstserialno(TRNUID);
            count++;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBCUEPAYTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "CUEAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "AGENTFLAG", "PP01");
            // Each amount must be non-null, or add throws NullPointerException. For example, notes
            // of 100.00 and 50.50 give TOTALCOUNT "2" and TOTALAMT "150.50".
            totalAmt = totalAmt.add(noteReceivableInfo.getAmount());
        }
        JDomUtils.getChildElement(EBCUEPAYTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBCUEPAYTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        // The XML is serialized with the charset of the current request context, so the declared
        // encoding matches that context.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    /**
     * A reply missing SECURITIES_MSGSRSV1, EBCUEPAYTRNRS or STATUS makes the getChild chain throw
     * NullPointerException. A CODE of exactly "0" marks every note SUBMITED with the localized
     * "bank processing" text and the bank MESSAGE. Any other CODE, null included, marks them FAIL
     * with that code and message.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(responseStr);

        Element msgsrsv = root.getChild("SECURITIES_MSGSRSV1");
        Element EBDISCNTTRNRS = msgsrsv.getChild("EBCUEPAYTRNRS");
        Element STATUS = EBDISCNTTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PaymentNoteReceivableImpl_0",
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

    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * Accepts every note, so no note is filtered out of this implementation.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * Reports no wait interval between bank calls.
     */
    @Override
    public long getBankInterval() {
        return 0;
    }
}
