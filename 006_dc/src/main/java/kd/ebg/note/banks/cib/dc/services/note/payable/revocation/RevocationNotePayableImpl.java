/*
 * Builds the bank XML request that revokes a batch of payable notes and maps the bank's immediate
 * reply onto those notes. pack takes the draft type and drawer account from the first note and
 * stamps every note with one shared transaction id. It then writes one CONTENT entry per note and
 * fills the count and total placeholders last. parse reads the reply's STATUS code and sets every
 * note in the batch to submitted or failed. QueryRevocationNotePayableImpl, named by
 * defaultQueryClass, handles the status follow-up.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.revocation;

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
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Submitted revocations are followed up through this query class, which reads the same
        // notes by their serial number.
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The first note supplies BILLTYPE and ACCTID for the whole batch, so every note sent
        // together must share them. An empty list throws IndexOutOfBoundsException here.
        NotePayableInfo info = notePayableInfos.get(0);

        // TRNUID is today's date as yyyyMMdd followed by a generated sequence. The same value is
        // stored on every note in the batch as its request serial number.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBCANCLTRNRQ = JDomUtils.addChild(msgsv, "EBCANCLTRNRQ");

        JDomUtils.addChild(EBCANCLTRNRQ, "TRNUID", TRNUID);

        Element EBCANCLTRNRQ_RQBODY = JDomUtils.addChild(EBCANCLTRNRQ, "RQBODY");
        // TOTALCOUNT and TOTALAMT are added empty so they come before the CONTENT entries in the
        // document. Their text is filled after the loop, once the totals are known.
        JDomUtils.addChild(EBCANCLTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBCANCLTRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBCANCLTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        JDomUtils.addChild(EBCANCLTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            notePayableInfo.setRqstserialno(TRNUID);
            count++;
            Element EBCANCLTRNRQ_CONTENT = JDomUtils.addChild(EBCANCLTRNRQ_RQBODY, "CONTENT");
            // INDX counts from 1, so three notes get 1, 2 and 3.
            JDomUtils.addChild(EBCANCLTRNRQ_CONTENT, "INDX", count + "");
            JDomUtils.addChild(EBCANCLTRNRQ_CONTENT, "BILLCODE", notePayableInfo.getBillNo());
            JDomUtils.addChild(EBCANCLTRNRQ_CONTENT, "BILLAMT", notePayableInfo.getAmount() + "");
            // For amounts 100.00 and 250.50, TOTALAMT becomes 350.50. A null amount throws
            // NullPointerException from add.
            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        JDomUtils.getChildElement(EBCANCLTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBCANCLTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        // The XML is serialized with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String response) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Element root = CIB_DC_Parser.parseString2Root(response);

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBCANCLTRNRS = eb1.getChild("EBCANCLTRNRS");
        Element STATUS = EBCANCLTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // Any CODE other than "0" marks every note FAIL, with the bank MESSAGE attached. "0" only
        // marks them SUBMITED, because the final outcome comes from the query class.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL,
                    ResManager.loadKDString("银行处理中", "RevocationNotePayableImpl_0", "ebg-note-banks-cib-dc"), MESSAGE);
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "RevocationNotePayableImpl_0", "ebg-note-banks-cib-dc"), MESSAGE);
        }
        return notePayableInfos;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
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
        return ResManager.loadKDString("撤票", "RevocationNotePayableImpl_1", "ebg-note-banks-cib-dc");
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
