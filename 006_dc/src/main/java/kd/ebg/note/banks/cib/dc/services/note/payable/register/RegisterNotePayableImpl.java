/*
 * Builds and reads the bank XML messages that issue payable notes, in one of two layouts. `pack`
 * tests the online-register setting and the first note's draft type: when the setting is on and
 * the type is "AC01", `packOnline` builds a DRAWFINANCETRNRQ message; otherwise `pack` builds an
 * EBDRAWTRNRQ message with one CONTENT entry per note. `parse` repeats the same test to choose
 * which response element to read, so the setting and the first note must not change between
 * packing and parsing. Both packers write serial values back into the request's `NotePayableInfo`
 * objects, and `parse` sets each note's payment state from the bank's status code.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.register;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.banks.cib.dc.services.Common;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {

    /**
     * Written to only by `packOnline` and by the online branch of `parse`.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // The list must not be empty, because `get(0)` below throws `IndexOutOfBoundsException`
        // before any XML is built.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        //判断当前企业是否上线融资出票
        if (BankBusinessConfig.isOnlineRegister() && "AC01".equals(notePayableInfos.get(0).getDraftType())) {
            return packOnline(request, pageTag);
        }

        // Header fields (TYPE, BILLTYPE, DRAWACCTID) and the bank version used for ISCIB all come
        // from this first note.
        NotePayableInfo info = notePayableInfos.get(0);

        // An eight-digit date prefix followed by the generated sequence; the same value becomes
        // every note's `rqstserialno` in the loop.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "EBDRAWTRNRQ");
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        // TOTALCOUNT and TOTALAMT are added empty here so they come before the CONTENT elements;
        // they are filled after the loop, once the totals are known.
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALAMT");
        // TYPE is "05" only when both flags equal "1"; any other combination, including null
        // flags, gives "01".
        if ("1".equals(info.getAutoAccept()) && "1".equals(info.getAutoReceive())) {
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TYPE", "05");
        } else {
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TYPE", "01");
        }
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DRAWACCTID", info.getDrawerAccNo());

        // `count` gives each CONTENT a 1-based INDX and is also stored as the note's
        // `bankSerialNo`, so three notes get serials "1", "2", "3" under one shared
        // `rqstserialno`.
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;

        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            notePayableInfo.setRqstserialno(TRNUID);
            count += 1;
            Element EBDRAWTRNRQ_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "INDX", count + "");
            notePayableInfo.setBankSerialNo(count + "");
            // `BigDecimal.toString` keeps the scale, so an amount of 1000.00 is sent as "1000.00".
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "BILLAMT", notePayableInfo.getAmount() + "");
            LocalDate issue = notePayableInfo.getBookingDate();
            // The booking date must be non-null, since `atStartOfDay` is called on it; it is
            // turned into midnight at UTC+8 and then formatted back as yyyy-MM-dd.
            Date IssueDate = Date.from(issue.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAWDATE", IssueDate != null ? DateTimeUtils.format(IssueDate, "yyyy-MM-dd") : DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
            LocalDate due = notePayableInfo.getDueDate();//到期日
            // The due date follows the same UTC+8 midnight conversion and must also be non-null.
            Date dueDate = Date.from(due.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DUEDATE", dueDate != null ? DateTimeUtils.format(dueDate, "yyyy-MM-dd") : "");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "NEGTBL", notePayableInfo.getTransferFlag());
            // ISCIB is "Y" when `Common.isSameBank` matches this note's payee bank name against
            // the first note's bank version ID, and "N" otherwise.
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ISCIB", Common.isSameBank(notePayableInfo.getPayeeBankName(), info.getBankVersionID()) ? "Y" : "N");

            Element EBDRAWTRNRQ_PAYEEACCT = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "PAYEEACCT");
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "ACCTID", notePayableInfo.getPayeeAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "NAME", notePayableInfo.getPayeeAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "BANKNUM", notePayableInfo.getPayeeBankCnaps());

            Element EBDRAWTRNRQ_ACACCT = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACACCT");
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "ACCTID", notePayableInfo.getAcceptorAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "NAME", notePayableInfo.getAcceptorAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "BANKNUM", notePayableInfo.getAcceptorBankCnaps());

            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ENTRSPAY", "CC00");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAWMEMO", notePayableInfo.getExplanation());

            // The sum is built in the same loop as BILLAMT, so TOTALAMT equals the sum of the
            // entries; for example, 100.00 and 250.50 give 350.50.
            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        // The message is serialized with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);

        return str;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Builds the financing layout. The header has fixed BIZCODE "301" and CURRENCY "01", and
     * FINPURPOSE takes the first note's explanation. Every CONTENT has BILLTYPE forced to "AC01",
     * and dates are formatted as yyyyMMdd straight from the `LocalDate`, with no time-zone step,
     * unlike the yyyy-MM-dd dates in `pack`.
     */
    public String packOnline(BankNotePayableRequest request, String pageTag) {
        logger.info("************在线融资出票申请");
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "DRAWFINANCETRNRQ");
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BIZCODE", "301");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CURRENCY", "01");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "FINPURPOSE", info.getExplanation());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DRAWACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALAMT");

        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;

        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            count += 1;
            Element EBDRAWTRNRQ_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "INDX", count + "");
            // Fixed value for every entry, whatever the note's own draft type is.
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "BILLTYPE", "AC01");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "BILLAMT", notePayableInfo.getAmount() + "");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAWDATE", notePayableInfo.getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DUEDATE", notePayableInfo.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "NEGTBL", notePayableInfo.getTransferFlag());
            Element EBDRAWTRNRQ_ACACCT = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACACCT");
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "NAME", notePayableInfo.getAcceptorAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "ACCTID", notePayableInfo.getAcceptorAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "BANKNUM", notePayableInfo.getAcceptorBankCnaps());
            Element EBDRAWTRNRQ_PAYEEACCT = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "PAYEEACCT");
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "NAME", notePayableInfo.getPayeeAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "ACCTID", notePayableInfo.getPayeeAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "BANKNUM", notePayableInfo.getPayeeBankCnaps());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ENTRSPAY", "CC00");
            // Unlike `pack`, each note gets the whole TRNUID as both `bankSerialNo` and
            // `reserved2`, so every note in the batch shares one serial; `rqstserialno` is not set
            // on this path.
            notePayableInfo.setBankSerialNo(TRNUID);
            notePayableInfo.setReserved2(TRNUID);
            logger.info("存储的TRNUID" + TRNUID);
            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALAMT").addContent(totalAmt + "");

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);

        return str;
    }

    /**
     * Returns the request's own note list after updating its states, not new objects. Any missing
     * element on the SECURITIES_MSGSRSV1, transaction or STATUS path makes the following
     * `getChild` call throw `NullPointerException`.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        //对响应报文进行处理
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        // This must match the test in `pack`; otherwise the reply is looked up under the wrong
        // transaction element.
        if (BankBusinessConfig.isOnlineRegister() && "AC01".equals(notePayableInfos.get(0).getDraftType())) {
            Element DRAWFINANCETRNRS = eb1.getChild("DRAWFINANCETRNRS");
            Element STATUS = DRAWFINANCETRNRS.getChild("STATUS");
            String code = JDomUtils.getChildText(STATUS, "CODE");
            String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
            // Any code other than "0", including a missing CODE that reads as null, marks every
            // note UNKNOWN rather than failed, with the bank's MESSAGE attached.
            if (!"0".equals(code)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "RegisterNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
                return notePayableInfos;
            } else {
                Element RSBODY = DRAWFINANCETRNRS.getChild("RSBODY");
                String srvrid = JDomUtils.getChildText(RSBODY, "SRVRID");
                // Only the first note receives SRVRID as its `obssid`, even when the batch holds
                // several notes.
                notePayableInfos.get(0).setObssid(srvrid);//存储网银跟踪号
                logger.info("存储的网银跟踪号：" + srvrid);
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "RegisterNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
                return notePayableInfos;
            }
        } else {
            Element EBDRAWTRNRS = eb1.getChild("EBDRAWTRNRS");
            Element STATUS = EBDRAWTRNRS.getChild("STATUS");
            String code = JDomUtils.getChildText(STATUS, "CODE");
            String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
            // As in the online branch, any code other than "0" leaves every note UNKNOWN.
            if (!"0".equals(code)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回状态未知", "RegisterNotePayableImpl_2", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
                return notePayableInfos;
            } else {
                // On this path only STATUS is read; no per-note data comes from the reply, and
                // every note becomes SUBMITED.
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "RegisterNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
                return notePayableInfos;
            }
        }
    }

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票", "RegisterNotePayableImpl_3", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }
}
