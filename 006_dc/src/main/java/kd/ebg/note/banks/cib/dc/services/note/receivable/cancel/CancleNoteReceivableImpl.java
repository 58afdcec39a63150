/*
 * Builds the request that cancels earlier operations on a batch of receivable notes and maps the
 * bank's immediate reply; QueryCancleNoteReceivableImpl does the follow-up. For each note, pack
 * looks up BIZFLAG and SEQ through CommonPacker.getSeqInfo and turns the note's operation code
 * into the bank's BUSINESSTYPE. It writes one CONTENT entry per note under one shared transaction
 * id and fills the count and total after the loop. parse sets every note to SUBMITED when STATUS
 * CODE is "0", and otherwise to FAIL with the bank's code and message.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.cancel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CommonPacker;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String s) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // ACCTID is taken from the first note only, so the batch must share one drawer account. An
        // empty list fails at get(0).
        NoteReceivableInfo info = noteReceivableInfos.get(0);

        // One transaction id, the date as yyyyMMdd plus a generated sequence, is shared by every
        // note in the request.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "EBRECEDETRNRQ");

        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);
        Element EBRECEDETRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");
        // Empty placeholders keep TOTALCOUNT and TOTALAMT ahead of the CONTENT entries. Their
        // values are filled after the loop.
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "TOTALAMT");
        JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());

        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        // Holds the current note's lookup result. It is reassigned on each pass and read only
        // within that same pass.
        Map<String, String> map = null;
        for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
            // Any exception from the lookup is wrapped in a service exception with a localized
            // message and stops packing for the whole batch. Notes handled earlier in the loop
            // keep the serial number already set on them.
            try {
                map = CommonPacker.getSeqInfo(noteReceivableInfo);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在查询可操作数据时发生异常：", "CancleNoteReceivableImpl_0", "ebg-note-banks-cib-dc"), e);
            }
            // 获取对应的业务类型
            String operationCode = noteReceivableInfo.getOperationCode();
            // Only eight operation codes are accepted; for example, "10" becomes BUSINESSTYPE "24"
            // and "25" becomes "36". Any other code, including null, throws a service exception
            // naming the code, so a single unsupported note stops the batch.
            String BUSINESSTYPE = "";
            if ("02".equals(operationCode)) {
                BUSINESSTYPE = "22";
            } else if ("03".equals(operationCode)) {
                BUSINESSTYPE = "23";
            } else if ("10".equals(operationCode)) {
                BUSINESSTYPE = "24";
            } else if ("18".equals(operationCode)) {
                BUSINESSTYPE = "33";
            } else if ("19".equals(operationCode)) {
                BUSINESSTYPE = "34";
            } else if ("20".equals(operationCode)) {
                BUSINESSTYPE = "35";
            } else if ("25".equals(operationCode)) {
                BUSINESSTYPE = "36";
            } else if ("11".equals(operationCode)) {
                BUSINESSTYPE = "25";
            } else {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("不支持的撤销类型：%s。", "CancleNoteReceivableImpl_4", "ebg-note-banks-cib-dc"), operationCode));
            }
            // The serial number is set only after the note's operation code has been mapped.
            noteReceivableInfo.setRqstserialno(TRNUID);
            count++;
            Element CONTENT = JDomUtils.addChild(EBRECEDETRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(CONTENT, "INDX", count + "");
            JDomUtils.addChild(CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());
            JDomUtils.addChild(CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");
            JDomUtils.addChild(CONTENT, "BUSINESSTYPE", BUSINESSTYPE);
            // BIZFLAG and SEQ come from the per-note lookup made at the top of this pass.
            JDomUtils.addChild(CONTENT, "BIZFLAG", map.get("BIZFLAG"));
            JDomUtils.addChild(CONTENT, "SEQ", map.get("SEQ"));
            // APPDATE is the current date in yyyy-MM-dd, a different format from the date prefix
            // in TRNUID.
            JDomUtils.addChild(CONTENT, "APPDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
            totalAmt = totalAmt.add(noteReceivableInfo.getAmount());
        }
        // For two notes of 500.00 each, TOTALCOUNT is 2 and TOTALAMT is 1000.00.
        JDomUtils.getChildElement(EBRECEDETRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBRECEDETRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String response) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(response);

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = eb1.getChild("EBRECEDETRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        // On failure, the bank's CODE is passed as the state's second argument. On success, a
        // localized message is passed instead.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "CancleNoteReceivableImpl_2", "ebg-note-banks-cib-dc"), MESSAGE);
        }
        return noteReceivableInfos;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every receivable note. Unsupported operation codes are rejected later, inside
        // pack.
        return true;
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
        return ResManager.loadKDString("撤销", "CancleNoteReceivableImpl_3", "ebg-note-banks-cib-dc");
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
