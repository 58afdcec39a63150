/*
 * Builds the bank's XML endorsement request for a list of receivable notes and reads the reply,
 * following the same pattern as the discount request. It has no trade type, rate, settlement or
 * interest-payment fields. The endorser account comes from the first note's drawer account, and
 * the endorsee from its payee fields. parse sets one state on every note, and
 * QueryEndorseNoteReceivableImpl is named as the paired query.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.endorse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.Common;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * 获取背书的单次上限
     */
    @Override
    public int getBatchSize() {
        // Endorsement reports 10 here, while discount reports 0.
        return 10;
    }

    /**
     * 默认查询
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    /**
     * 打包
     *
     * @param request 该笔发送银行对象
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // All header fields come from the first note. An empty list throws
        // IndexOutOfBoundsException here, and header values on later notes are ignored.
        NoteReceivableInfo info = receivableInfos.get(0);

        // The id is the current date in yyyyMMdd form followed by a generated sequence. It is
        // written to TRNUID and to every note's request serial number.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        // The reply is expected to carry the matching EBENDRSTRNRS element, which parse reads.
        Element EBENDRSTRNRQ = JDomUtils.addChild(msgsv, "EBENDRSTRNRQ");

        // EBENDRSTRNRQ_TRNUID
        JDomUtils.addChild(EBENDRSTRNRQ, "TRNUID", TRNUID);

        // RQBODY
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBENDRSTRNRQ, "RQBODY");
        // RQBODY_TOTALCOUNT
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT");
        // RQBODY_TOTALAMT
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALAMT");
        // RQBODY_APPDATE
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "APPDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
        // RQBODY_BILLTYPE
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        // RQBODY_ENDRSRACCTID <endorserAcctId>
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ENDRSRACCTID", info.getDrawerAccNo());
        // RQBODY_ENDRSEISCIB
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ENDRSEISCIB", Common.isSameBank(info.getPayeeBankName(), info.getBankVersionID()) ? "Y" : "N");
        // RQBODY_ENDRSEACCT
        Element RQBODY_ENDRSEACCT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ENDRSEACCT");
        // The endorsee is built from the first note's payee account, name and CNAPS code.
        // ENDRSEISCIB above is Y only when Common.isSameBank is true for the payee bank name and
        // version id.
        JDomUtils.addChild(RQBODY_ENDRSEACCT, "ACCTID", info.getPayeeAccNo());
        JDomUtils.addChild(RQBODY_ENDRSEACCT, "NAME", info.getPayeeAccName());// 收款人信息<name>
        JDomUtils.addChild(RQBODY_ENDRSEACCT, "BANKNUM", info.getPayeeBankCnaps());// 与支付行一致
        // RQBODY_NEGTBL
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "NEGTBL", info.getTransferFlag());
        // RQBODY_MEMO
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "MEMO", info.getExplanation());

        // CONTENT
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        // One CONTENT per note with INDX from 1. For example, three notes of 10, 20 and 30 give
        // TOTALCOUNT 3 and TOTALAMT 60. The two totals were added empty before the loop so they
        // stay ahead of the CONTENT elements, and are filled in afterwards.
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // Mutates the request's own note objects, so the shared id is visible to the caller.
            noteReceivableInfo.setRqstserialno(TRNUID);
            count = count + 1;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            // CONTENT_INDX
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");
            // CONTENT_BILLCODE
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());
            // CONTENT_BILLAMT
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");
            // 算总金额
            totalAmt = totalAmt.add(noteReceivableInfo.getAmount());
        }
        // RQBODY_TOTALCOUNT
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        // RQBODY_TOTALAMT
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        // The XML is serialised with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    /**
     * 解析
     *
     * @param responseStr 该笔返回银行内容
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        // A missing element makes getChild return null, and the next call then throws
        // NullPointerException.
        Element EBENDRSTRNRS = eb1.getChild("EBENDRSTRNRS");
        // TRNUID
        // unused
        // RSBODY
        // unused
        // STATUS
        Element STATUS = EBENDRSTRNRS.getChild("STATUS");
        // CODE
        String code = JDomUtils.getChildText(STATUS, "CODE");
        // MESSAGE
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // SEVERITY
        // unused

        if (!"0".equals(code)) {// 0,成功
            // Any non-"0" CODE, including none, marks every note FAIL with the bank's code and
            // message.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            // "0" means accepted, not finished. Every note becomes SUBMITED with localized
            // processing text and the bank's message, waiting on the query class.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                    "EndorseNoteReceivableImpl_0", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        }
        return receivableInfos;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务参数标识
     */
    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        // Unlike the discount class, which returns null, this returns a localized description
        // text.
        return ResManager.loadKDString("背书","EndorseNoteReceivableImpl_1","ebg-note-banks-cib-dc",new Object[0]);
    }

    /**
     * match returns false for every note, and the bank interval is 0.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }
    @Override
    public long getBankInterval() {
        return 0L;
    }
}
