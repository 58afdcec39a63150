/*
 * Builds the XML request that submits a batch of payable notes for receipt, and turns the bank's
 * synchronous reply into a payment state for each note in the batch. pack takes the account, draft
 * type and memo from the first note, writes one CONTENT entry per note, and stamps every note with
 * the same transaction id. parse only reads the reply's STATUS code. Because the resulting states
 * are interim, the final outcome is then followed up through QueryReceiveNotePayableImpl, named by
 * defaultQueryClass.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.receive;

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

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        return 10;//如果不是批量接口，就设1，否则返回实际需要的请求数量
    }

    //当该银行接口有对应的查询接口实现类，才可重写该方法返回具体实现类
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The list must not be empty. Only this first note's account, draft type and memo are
        // sent, so they stand for the whole batch.
        NotePayableInfo info = notePayableInfos.get(0);
        // The id is the current date as eight digits followed by the generated sequence. The loop
        // stores this id as rqstserialno on every note, which ties the whole batch to this one
        // request.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBCOLLTRNRQ = JDomUtils.addChild(msgsv, "EBCOLLTRNRQ");
        JDomUtils.addChild(EBCOLLTRNRQ, "TRNUID", TRNUID);
        Element EBCOLLTRNRQ_RQBODY = JDomUtils.addChild(EBCOLLTRNRQ, "RQBODY");
        // TOTALCOUNT and TOTALAMT are added empty here so they stay ahead of ACCTID and the
        // CONTENT entries in the message. They are filled in after the loop, once the count and
        // the sum are known.
        JDomUtils.addChild(EBCOLLTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBCOLLTRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBCOLLTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(EBCOLLTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        JDomUtils.addChild(EBCOLLTRNRQ_RQBODY, "MEMO", info.getExplanation());
        int count = 0; // 总笔数
        BigDecimal totalAmt = BigDecimal.ZERO; // 总金额
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            notePayableInfo.setRqstserialno(TRNUID);
            count++;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBCOLLTRNRQ_RQBODY, "CONTENT");
            // INDX counts from 1. For example, three notes get INDX 1, 2 and 3, and TOTALCOUNT
            // then becomes 3.
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", notePayableInfo.getBillNo());
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", notePayableInfo.getAmount() + "");
            // The amounts are summed as BigDecimal, so no rounding occurs. For example, 100.00 and
            // 250.50 give a TOTALAMT of 350.50.
            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        JDomUtils.getChildElement(EBCOLLTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBCOLLTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");
        // The XML is serialised with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        logger.info("提示收票报文：" + str);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element msgsrsv1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBCOLLTRNRS = msgsrsv1.getChild("EBCOLLTRNRS");
        Element STATUS = EBCOLLTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Any CODE other than "0", including a missing one, marks every note UNKNOWN rather than
        // failed. A CODE of "0" only marks the notes SUBMITED. In both cases the bank's MESSAGE is
        // stored, and the final state is left to the query step.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理中", "ReceiveNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        } else EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,
                ResManager.loadKDString("银行处理中", "ReceiveNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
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
        return ResManager.loadKDString("提示收票同步", "ReceiveNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]);
    }

    //当该银行接口有多个实现类，需要根据notePayableInfo选择对应类（即会有bank_payable_rel根据银企联变量匹配到具体的接口<如快付通、商票>），可实现该接口
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public long getBankInterval() {
        // The interval returned here is zero.
        return 0L;
    }

}
