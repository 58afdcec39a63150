/*
 * Builds the bank's prompt-acceptance request for a batch of payable notes and reads the bank's
 * immediate reply. pack turns the request's note list into one XML message under
 * SECURITIES_MSGSRQV1/EBACPTTRNRQ and stamps each note with the generated transaction id. parse
 * then sets one shared state on every note from the reply's STATUS code. Final results are left to
 * QueryAcceptNotePayableImpl, which defaultQueryClass returns.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.accept;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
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

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);

    /**
     * Batch size reported to the framework; the matching query class reports the same 10.
     */
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first note supplies ACCTID and BILLTYPE for the whole message, so other notes'
        // drawer account and draft type are not sent, and an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        NotePayableInfo info = notePayableInfos.get(0);
        // Transaction id is today's date as yyyyMMdd followed by Sequence.gen16Sequence(); the
        // same value becomes TRNUID and is set on every note in the loop.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBACPTTRNRQ = JDomUtils.addChild(msgsv, "EBACPTTRNRQ");
        JDomUtils.addChild(EBACPTTRNRQ, "TRNUID", TRNUID);

        Element EBACPTTRNRQ_RQBODY = JDomUtils.addChild(EBACPTTRNRQ, "RQBODY");
        // TOTALCOUNT and TOTALAMT are added empty here so they stay ahead of ACCTID in element
        // order; their text is filled in after the loop, once the totals are known.
        JDomUtils.addChild(EBACPTTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBACPTTRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBACPTTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(EBACPTTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());

        // 内容要素累加
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            // Every note in the batch gets the same request serial number, which ties all of them
            // to this one message.
            notePayableInfo.setRqstserialno(TRNUID);
            count++;

            Element RQBODY_CONTENT = JDomUtils.addChild(EBACPTTRNRQ_RQBODY, "CONTENT");
            // INDX is 1-based and follows list order.
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", notePayableInfo.getBillNo());
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", notePayableInfo.getAmount() + "");
            JDomUtils.addChild(RQBODY_CONTENT, "ENTRSPAY", "CC00");
            // ACPTAMT carries the same amount as BILLAMT, and ENTRSPAY is the same fixed code for
            // every item.
            JDomUtils.addChild(RQBODY_CONTENT, "ACPTAMT", notePayableInfo.getAmount() + "");

            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        // Example: notes of 100.00 and 250.50 leave count 2 and totalAmt 350.50, which are written
        // as TOTALCOUNT 2 and TOTALAMT 350.50; BigDecimal addition keeps the larger scale of its
        // inputs.
        JDomUtils.getChildElement(EBACPTTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBACPTTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        // The XML is serialised in the request context's charset and logged in full before it is
        // returned.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        logger.info("提示承兑报文：" + str);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // parse writes its result into the request's own note objects and returns that same list.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        logger.info("提示承兑返回报文：" + responseStr);
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        // A reply that lacks SECURITIES_MSGSRSV1, EBACPTTRNRS or STATUS makes the next getChild
        // call throw NullPointerException.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBACPTTRNRS = eb1.getChild("EBACPTTRNRS");
        Element STATUS = EBACPTTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Only CODE "0" counts as taken for processing. Any other code, including a missing (null)
        // one, marks the whole batch UNKNOWN rather than failed, with the bank's MESSAGE attached.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行状态未知", "AcceptNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        } else {
            // Every note gets the same state because the reply has a single STATUS for the whole
            // message; SUBMITED carries the localised "bank processing" text.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "AcceptNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        }
        return notePayableInfos;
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
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_2", "ebg-note-banks-cib-dc", new Object[0]);
    }

    /**
     * Returns true for every note, whereas the other three classes here return false.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}
