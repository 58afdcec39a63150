/*
 * Builds the bank request that cancels a pledge on a batch of receivable notes, and reads the
 * bank's reply to it. pack writes one XML message: header totals taken from the first note, then
 * one CONTENT entry per note, all sharing one transaction id that is also stored on each note.
 * parse reads only the reply's STATUS code and marks every note in the request as failed or
 * submitted. Final outcomes are left to the query class named by defaultQueryClass.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.repledge;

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

/**
 * 解除质押申请
 */
public class RepledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Notes left in the submitted state by parse are followed up through this query
        // implementation.
        return QueryRepledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        request.getAcnt();
        // Header fields come from the first note only, so an empty list fails here with
        // IndexOutOfBoundsException.
        NoteReceivableInfo info = receivableInfos.get(0);
        // The transaction id is the current date as eight digits, followed by the text from
        // Sequence.gen16Sequence.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();          //  返回CMS>
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1"); //  SECURITIES_MSGSRQV1>

        Element EBIMPAWNCANCLTRNRQ = JDomUtils.addChild(msgsv, "EBIMPAWNCANCLTRNRQ");       //  EBIMPAWNCANCLTRNRQ>
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ, "TRNUID", TRNUID);    //  TRNUID>

        Element EBIMPAWNCANCLTRNRQ_RQBODY = JDomUtils.addChild(EBIMPAWNCANCLTRNRQ, "RQBODY");        //  RQBODY>
        // TOTALCOUNT and TOTALAMT are copied from the first note's own total fields, not counted
        // from the list.
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "TOTALCOUNT", info.getTotalCount() + "");            //  TOTALCOUNT>
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "TOTALAMT", info.getTotalAmount() + "");               //  TOTALAMT>
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "APPDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));               //  APPDATE>
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "ACCTID", info.getPayeeAccNo());             //  ACCTID>
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());             //  BILLTYPE>
        JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "MEMO", "");           //  MEMO>

        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {

            // Every note gets the same TRNUID as its request serial number, which ties the whole
            // batch to this one message.
            noteReceivableInfo.setRqstserialno(TRNUID);
            count++;

            Element RQBODY_CONTENT = JDomUtils.addChild(EBIMPAWNCANCLTRNRQ_RQBODY, "CONTENT");     //  CONTENT>

            // INDX is one-based and follows list order: the first note gets 1, the third gets 3.
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");              //  INDX>
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());         //  BILLCODE>
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");          //  BILLAMT>
            totalAmt = totalAmt.add(noteReceivableInfo.getAmount());
        }

        String encoding = RequestContextUtils.getCharset();
        // The XML is serialised in the charset of the current request context.
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();

        // The reply must contain SECURITIES_MSGSRSV1, EBIMPAWNCANCLTRNRS and STATUS in turn;
        // JDOM's getChild returns null for a missing element, so the next lookup then throws
        // NullPointerException.
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 =  root.getChild("SECURITIES_MSGSRSV1");
        Element EBIMPAWNCANCLTRNRS =  eb1.getChild("EBIMPAWNCANCLTRNRS");                  //  EBIMPAWNCANCLTRNRS>
        Element STATUS =  EBIMPAWNCANCLTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // Only the code "0" counts as accepted. Any other code, including an absent CODE, fails
        // every note and carries the bank's code and message.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            // Acceptance only means submitted, with a localized "bank processing" note; the final
            // state must come from a later query.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "RepledgeNoteReceivableImpl_0", "ebg-note-banks-cib-dc", new Object[0]),
                    MESSAGE);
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

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, so this implementation applies without any filter.
        return true;
    }

    @Override
    public long getBankInterval() {
        // Zero means no wait interval is asked for between bank calls.
        return 0L;
    }
}
