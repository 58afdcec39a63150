/*
 * Builds the bank's XML discount request for a list of receivable notes, and reads the bank's
 * reply to it. pack takes the header fields from the first note and adds one CONTENT entry per
 * note. It gives every note the same transaction id and fills in the count and amount totals last.
 * parse reads only the STATUS block of the reply and applies one state to every note.
 * defaultQueryClass names QueryDiscountNoteReceivableImpl as the query paired with this
 * submission.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.discount;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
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

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * 获取贴现的单次上限
     */
    @Override
    public int getBatchSize() {
        // Discount reports 0 here, while the endorse class reports 10.
        return 0;
    }

    /**
     * 默认查询
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    /**
     * 打包
     *
     * @param request 该笔发送银行对象
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Every header value below comes from the first note. An empty list fails here with
        // IndexOutOfBoundsException, and a header field that differs on a later note is ignored.
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        // The transaction id is the current date in yyyyMMdd form followed by the value from
        // Sequence.gen16Sequence. The same id goes into TRNUID and, in the loop below, onto each
        // note as its request serial number.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        // The element written is EBDISCNTTRNRQ, whatever the variable is called; parse looks for
        // the matching EBDISCNTTRNRS in the reply.
        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "EBDISCNTTRNRQ");

        // EBDRAWTRNRQ_TRNUID
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);

        // RQBODY
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        // RQBODY_TOTALCOUNT
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT");
        // RQBODY_TOTALAMT
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALAMT");
        // RQBODY_TRADETYPE
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TRADETYPE", "TT00");
        // RQBODY_APPDATE
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "APPDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
        // RQBODY_BILLTYPE
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BILLTYPE", info.getDraftType());
        // RQBODY_ACCTFROM
        BankAcnt acnt = request.getAcnt();
        // The payer block comes from the request's bank account, not from any note.
        Element RQBODY_ACCTFROM = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTFROM");
        JDomUtils.addChild(RQBODY_ACCTFROM, "ACCTID", acnt.getAccNo());// 账号
        JDomUtils.addChild(RQBODY_ACCTFROM, "NAME", acnt.getAccName());// 户名
        // RQBODY_ISCIB
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ISCIB", Common.isSameBank(info.getPayeeBankName(), info.getBankVersionID()) ? "Y" : "N");
        // RQBODY_ACCTTO
        Element RQBODY_ACCTTO = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTTO");
        // ACCTTO's ACCTID is always the literal "0". BANKNUM carries the payee CNAPS code, which
        // is sent again as INBANKNUM further down.
        JDomUtils.addChild(RQBODY_ACCTTO, "ACCTID", "0");
        JDomUtils.addChild(RQBODY_ACCTTO, "NAME", info.getPayeeBankName());// 收款人信息<name>
        // RQBODY_ACCTTO_BANKNUM
        JDomUtils.addChild(RQBODY_ACCTTO, "BANKNUM", info.getPayeeBankCnaps());// 与支付行一致
        // RQBODY_DISCNTTYPE
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DISCNTTYPE", "RM00");
        // RQBODY_INTRSTRATE，保留六位小数，四舍五入
        BigDecimal b1 = new BigDecimal(receivableInfos.get(0).getDisCountRate());
        // Dividing by one changes only the scale, to six decimals. Rounding mode 4 is
        // BigDecimal.ROUND_HALF_UP, so 3.1234565 becomes 3.123457 and 2.5 becomes 2.500000.
        BigDecimal b2 = b1.divide(new BigDecimal(1), 6, 4);
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "INTRSTRATE", b2 + "");

        // RQBODY_NEGTBL
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "NEGTBL", info.getTransferFlag());
        // RQBODY_MEMO
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "MEMO", info.getExplanation());
        // RQBODY_LQMODE
        if ("0".equals(info.getAutoAccept())) {
            // An autoAccept of "0" gives SM00; any other value, null included, takes the else
            // branch and gives SM01.
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "LQMODE", "SM00");
        } else {
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "LQMODE", "SM01");
        }
        // RQBODY_INACCTID
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "INACCTID", info.getPayeeAccNo());
        // RQBODY_INBANKNUM
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "INBANKNUM",
                info.getPayeeBankCnaps());
        // RQBODY_PAYINTRMODE
        if("2".equals(info.getDiscountType())){
            // Discount types "2" and "1" are copied through unchanged as PAYINTRMODE.
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRMODE", "2");
        }else  if("1".equals(info.getDiscountType())){
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "PAYINTRMODE", "1");
        }else {
            // Any other discount type, null included, stops packing with a service exception. This
            // happens before any CONTENT entry is written and before any note gets the transaction
            // id.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现信息获取异常。","DiscountNoteReceivableImpl_0","ebg-note-banks-cib-dc",new Object[]{}));
        }


        // CONTENT
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        // INDX counts from 1 in list order. For example, notes of 100.00 and 250.50 give INDX 1
        // and 2, then TOTALCOUNT 2 and TOTALAMT 350.50.
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // This changes the request's own note objects, so the caller sees the serial number
            // after pack returns.
            noteReceivableInfo.setRqstserialno(TRNUID);
            count = count + 1;
            Element RQBODY_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            // CONTENT_INDX
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");
            // CONTENT_BILLCODE
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());
            // CONTENT_BILLAMT
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");
            // CONTENT_REALPAY
            JDomUtils.addChild(RQBODY_CONTENT, "REALPAY", noteReceivableInfo.getDisCountAmount() + "");
            // CONTENT_DUEDATE
            JDomUtils.addChild(RQBODY_CONTENT, "DUEDATE", noteReceivableInfo.getDueDate().
                    format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            // 算总金额
            BigDecimal amount = noteReceivableInfo.getAmount();
            // TOTALAMT sums the face amounts sent as BILLAMT, not the discount amounts sent as
            // REALPAY.
            totalAmt = totalAmt.add(amount);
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
        // The state is set on the request's own note objects, and this same list is returned.
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        // JDOM's getChild returns null for a missing element, so a reply without this path fails
        // with NullPointerException on the next call.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBDISCNTTRNRS = eb1.getChild("EBDISCNTTRNRS");
        // TRNUID
        // unused
        // RSBODY
        // unused
        // STATUS
        Element STATUS = EBDISCNTTRNRS.getChild("STATUS");
        // CODE
        String code = JDomUtils.getChildText(STATUS, "CODE");
        // MESSAGE
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // SEVERITY
        // unused

        if (!"0".equals(code)) {// 0,成功
            // Any CODE other than "0", including a missing CODE, marks every note FAIL with the
            // bank's code and message.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            // CODE "0" only means the bank accepted the request. Every note goes to SUBMITED with
            // a localized bank-processing text plus the bank's message, and the final result is
            // left to the paired query.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                    "DiscountNoteReceivableImpl_1", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE);
        }
        return receivableInfos;
    }


    /**
     * The remaining overrides return fixed values: null developer, biz code and description, false
     * from match for every note, and a bank interval of 0.
     */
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
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}
