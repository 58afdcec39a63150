/*
 * Builds the XML request that pledges a receivable note with the bank and turns the bank's reply
 * into payment states on the notes. pack takes the account from the request context and creates
 * one transaction id. It checks each note against the bank's operable-note query and writes one
 * CONTENT block per note, storing the id in the note's reserved1 field. parse checks the response
 * header code, then the transaction status, and sets every note in the request to UNKNOWN, FAIL or
 * SUBMITED.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteStatusUtil;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.QueryNoteReceivableImpl;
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
 * 应收票据质押报文拼装解析类
 *
 */
public class ReceivablePledgeNoteImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivablePledgeNoteImpl.class);

    /**
     * One note per request, which fits the single transaction id created in pack and the single
     * status read in parse.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * The same code names the transaction element in pack, and parse reads the matching
     * NEWEBIMPAWNTRNRS reply element.
     */
    @Override
    public String getBizCode() {
        return "NEWEBIMPAWNTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据质押","ReceivablePledgeNoteImpl_0","ebg-note-banks-cib-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String requestId) {
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // 一个请求单包含一张票据
        NoteReceivableInfo info = receivableInfos.get(0);
        // The transaction id is today's date as yyyyMMdd followed by Sequence.gen14Sequence(). It
        // is written to TRNUID and kept on each note in reserved1, so all notes of one request
        // share it.
        String trnUid = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnRq = JDomUtils.addChild(msgsv, "NEWEBIMPAWNTRNRQ");
        JDomUtils.addChild(trnRq, "TRNUID", trnUid);
        Element rqBody = JDomUtils.addChild(trnRq, "RQBODY");
        JDomUtils.addChild(rqBody, "ACCTID", acnt.getAccNo());

        for(NoteReceivableInfo noteReceivableInfo : receivableInfos){
            // 查询可操作票据，查不到则无法质押
            NoteReceivableInfo infoChecked = NoteStatusUtil.INSTANCE.queryOperableNoteDetails(noteReceivableInfo,"BC11");
            // A null result means the note was not returned by the operable-note query. Throwing
            // here ends pack before any XML is returned, so no request text exists for any note in
            // the list.
            if(infoChecked == null){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，当前票据无法质押，请核实票据状态","ReceivablePledgeNoteImpl_2","ebg-note-banks-cib-dc",new Object[0]));
            }
            // 保存流水号
            noteReceivableInfo.setReserved1(trnUid);
            Element rqBodyContent = JDomUtils.addChild(rqBody, "CONTENT");
            JDomUtils.addChild(rqBodyContent, "DRAFTNO", noteReceivableInfo.getBillNo());
            // The sub-note range comes from the queried record, not from the caller's note,
            // through NoteHandlerHelper.getFixSubBillRng.
            JDomUtils.addChild(rqBodyContent, "DRAFTRANGE", NoteHandlerHelper.getFixSubBillRng(infoChecked));

            // When grdBag is "1", the face amount is reserved4 of the queried record. Otherwise
            // draftAmount is used, falling back to amount when draftAmount is null. Example:
            // draftAmount null and amount 500.00 give DRAFTAMT 500.00 and PLDGDRAFTAMT 500.00.
            if("1".equals(noteReceivableInfo.getGrdBag())){
                JDomUtils.addChild(rqBodyContent, "DRAFTAMT", infoChecked.getReserved4());
            }else {
                BigDecimal draftAmt = noteReceivableInfo.getDraftAmount()==null?noteReceivableInfo.getAmount():noteReceivableInfo.getDraftAmount();
                JDomUtils.addChild(rqBodyContent, "DRAFTAMT", draftAmt+"");
            }
            // The pledged amount is the note's amount whichever branch above chose DRAFTAMT.
            JDomUtils.addChild(rqBodyContent, "PLDGDRAFTAMT", noteReceivableInfo.getAmount()+"");
            // 质权人账户名称
            JDomUtils.addChild(rqBodyContent, "PLDGEBRACCTNAME", noteReceivableInfo.getPayeeAccName());
            // 质权人账号
            JDomUtils.addChild(rqBodyContent, "PLDGEBRACCTID", noteReceivableInfo.getPayeeAccNo());
            // 质权人行号
            JDomUtils.addChild(rqBodyContent, "PLDGEBRBANKNO", noteReceivableInfo.getPayeeBankCnaps());
        }

        // Serialises the whole document, header included, in the request context's charset.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseData) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(responseData);
        BankResponse bankResponse =  CIB_DC_Parser.noteParseString2Root(root);
        // A header code other than "0" stops parsing: the transaction body is not examined, and
        // the notes are marked UNKNOWN, not FAIL, with the header code and message.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return receivableInfos;
        }

        Element msgsRsV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element trnRs = msgsRsV1.getChild("NEWEBIMPAWNTRNRS");
        Element status = trnRs.getChild("STATUS");
        String code = JDomUtils.getChildText(status,"CODE");
        String message = JDomUtils.getChildText(status,"MESSAGE");
        logger.info("code:"+code+",MESSAGE:"+message);
        // Transaction status "0" marks every note SUBMITED with the localized processing text and
        // the bank message. Any other code marks them FAIL with the bank's own code and message.
        if(!"0".equals(code)){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, message);
        }else{
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中","ReceivablePledgeNoteImpl_1","ebg-note-banks-cib-dc",new Object[0]), message);
        }
        return receivableInfos;
    }

}
