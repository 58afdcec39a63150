/*
 * Builds the XML request that releases a pledge on receivable notes and maps the bank's reply onto
 * the notes' payment states. pack takes the account from the request context and creates one
 * transaction id, which it stores in each note's reserved1 field. It writes one CONTENT block per
 * note from that note's bill number, sub-range and amount, without querying the bank first. parse
 * checks the header response code and then the NEWEBIMPAWNCANCLTRNRS status, setting every note to
 * UNKNOWN, FAIL or SUBMITED.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.repledge;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;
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
 * 应收票据解除质押报文拼装解析类
 *
 */
public class ReceivableRepledgeNoteImpl extends AbstractNoteReceivableImpl {

    /**
     * A batch size of one keeps one note per request, although pack loops over whatever list it
     * receives.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    /**
     * This code names the request element in pack, and parse expects the NEWEBIMPAWNCANCLTRNRS
     * reply element.
     */
    @Override
    public String getBizCode() {
        return "NEWEBIMPAWNCANCLTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("解除质押","ReceivableRepledgeNoteImpl_0","ebg-note-banks-cib-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String requestId) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnRq = JDomUtils.addChild(msgsv, "NEWEBIMPAWNCANCLTRNRQ");

        // The id is the date as yyyyMMdd followed by Sequence.gen14Sequence(). It goes into TRNUID
        // and, below, into reserved1 of every note, so each note carries the id of the transaction
        // it was sent in.
        String trnUid = DateTimeUtils.format(new Date(), "yyyyMMdd")+Sequence.gen14Sequence();
        JDomUtils.addChild(trnRq, "TRNUID", trnUid);

        Element rqBody = JDomUtils.addChild(trnRq, "RQBODY");
        JDomUtils.addChild(rqBody, "ACCTID", acnt.getAccNo());

        for(NoteReceivableInfo noteReceivableInfo : receivableInfos){

            // 保存流水号
            noteReceivableInfo.setReserved1(trnUid);
            Element rqBodyContent = JDomUtils.addChild(rqBody, "CONTENT");

            JDomUtils.addChild(rqBodyContent, "DRAFTNO", noteReceivableInfo.getBillNo());
            // 子票区间
            JDomUtils.addChild(rqBodyContent, "DRAFTRANGE", noteReceivableInfo.getSubRange());
            // 票据金额
            JDomUtils.addChild(rqBodyContent, "DRAFTAMT", noteReceivableInfo.getAmount()+"");

        }

        // Serialises the full document, header included, in the request context's charset.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseData) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(responseData);
        BankResponse bankResponse =  CIB_DC_Parser.noteParseString2Root(root);
        // A header code other than "0" stops parsing and marks the notes UNKNOWN with the header
        // code and message, leaving the transaction status unread.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }

        Element msgsRsV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element trnRs = msgsRsV1.getChild("NEWEBIMPAWNCANCLTRNRS");
        Element status = trnRs.getChild("STATUS");
        String code = JDomUtils.getChildText(status,"CODE");
        String message = JDomUtils.getChildText(status,"MESSAGE");
        // Status "0" gives SUBMITED with the localized processing text and the bank message. Any
        // other code gives FAIL with the bank's own code and message.
        if(!"0".equals(code)){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, message);
        }else{
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中","ReceivableRepledgeNoteImpl_1","ebg-note-banks-cib-dc",new Object[0]), message);
        }
        return receivableInfos;
    }

}
