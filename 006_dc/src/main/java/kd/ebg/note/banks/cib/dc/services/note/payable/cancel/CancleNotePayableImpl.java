/*
 * Builds the bank's cancellation request for a batch of payable notes and reads the bank's
 * immediate reply. For each note, pack first looks up BIZFLAG, SEQ and APPDATE through
 * CommonPacker.getSeqInfo, using a NoteReceivableInfo copy of the note's fields. It then maps the
 * note's operation code to a BUSINESSTYPE and adds a CONTENT item under EBRECEDETRNRQ. parse sets
 * one shared state on every note from the reply's STATUS, and QueryCancleNotePayableImpl, which
 * defaultQueryClass returns, resolves the final results.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.cancel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CommonPacker;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNotePayableImpl.class);
    
    public int getBatchSize() {
        return 10;
    }
    
    
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }
    
    
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first note's drawer account is sent as ACCTID, and no BILLTYPE element is
        // written; an empty list makes get(0) throw IndexOutOfBoundsException.
        NotePayableInfo info = notePayableInfos.get(0);
        // Uses the same id scheme as acceptance, a yyyyMMdd date plus a generated sequence, shared
        // by every note in the batch.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "EBRECEDETRNRQ");
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);
        
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");
        // These placeholders are filled after the loop, which keeps TOTALCOUNT and TOTALAMT ahead
        // of ACCTID.
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        
        // 内容要素累加
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        String BUSINESSTYPE;
        NoteReceivableInfo noteReceivableInfo;
        // Reassigned for each note. When a CONTENT item is written it always holds that note's
        // lookup result, because a failed lookup throws instead of carrying on.
        Map<String, String> map = null;
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            try {
                // getSeqInfo takes a NoteReceivableInfo, so the four fields it uses are copied
                // across from the payable note; the map it returns supplies BIZFLAG, SEQ and
                // APPDATE below.
                noteReceivableInfo = new NoteReceivableInfo();
                noteReceivableInfo.setOperationCode(notePayableInfo.getOperationCode());
                noteReceivableInfo.setBillNo(notePayableInfo.getBillNo());
                noteReceivableInfo.setDrawerAccNo(notePayableInfo.getDrawerAccNo());
                noteReceivableInfo.setDraftType(notePayableInfo.getDraftType());
                map = CommonPacker.getSeqInfo(noteReceivableInfo);
                
            } catch (Exception e) {
                // Any lookup failure aborts the whole pack with a service exception that wraps the
                // cause, so no partial message is returned.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在查询可操作数据时发生异常：", "CancleNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]), e);
            }
            String operationCode = notePayableInfo.getOperationCode();
            // 02 maps to BUSINESSTYPE 22 and 03 maps to 23; any other code, including null,
            // throws. Because this check comes after the lookup, an unsupported note still causes
            // a getSeqInfo call first.
            if ("02".equals(operationCode)) {
                BUSINESSTYPE = "22";
            } else if ("03".equals(operationCode)) {
                BUSINESSTYPE = "23";
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的撤销类型：%s", "CancleNotePayableImpl_4", "ebg-note-banks-cib-dc", new Object[0]), operationCode));
            }
            
            // Set only after both checks pass; if a later note throws, the earlier notes have
            // already been given this TRNUID.
            notePayableInfo.setRqstserialno(TRNUID);
            count++;
            Element CONTENT = JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(CONTENT, "INDX", count + "");
            JDomUtils.addChild(CONTENT, "BILLCODE", notePayableInfo.getBillNo());
            JDomUtils.addChild(CONTENT, "BILLAMT", notePayableInfo.getAmount() + "");
            JDomUtils.addChild(CONTENT, "BUSINESSTYPE", BUSINESSTYPE);
            JDomUtils.addChild(CONTENT, "BIZFLAG", map.get("BIZFLAG"));
            JDomUtils.addChild(CONTENT, "SEQ", map.get("SEQ"));
            JDomUtils.addChild(CONTENT, "APPDATE", map.get("APPDATE"));
            
            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        // Example: a note of 100 with operation 02 and a note of 50 with operation 03 give CONTENT
        // items INDX 1 with BUSINESSTYPE 22 and INDX 2 with 23, plus TOTALCOUNT 2 and TOTALAMT
        // 150.
        JDomUtils.getChildElement(EBRECEDETRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBRECEDETRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");
        
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        logger.info("撤销报文：" + str);
        return str;
    }
    
    
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Unlike the acceptance parse, the raw response is not logged here, only CODE and MESSAGE.
        // A reply that lacks SECURITIES_MSGSRSV1, EBRECEDETRNRS or STATUS ends in
        // NullPointerException.
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = eb1.getChild("EBRECEDETRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Any CODE other than "0" marks every note UNKNOWN and uses the raw bank code as the state
        // text instead of a localised message; "0" marks them all SUBMITED until the query runs.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CancleNotePayableImpl_2", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        }
        return notePayableInfos;
    }
    
    public String getDeveloper() {
        return null;
    }
    
    
    public String getBizCode() {
        return null;
    }
    
    
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleNotePayableImpl_3", "ebg-note-banks-cib-dc", new Object[0]);
    }
    
    
    /**
     * Returns false, whereas the acceptance class returns true for every note.
     */
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }
    
    
    public long getBankInterval() {
        return 0L;
    }
    
    
}
