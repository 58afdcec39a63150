/*
 * Builds the two XML request messages for issuing a batch of payable notes. packOnline creates an
 * online-financing issue request with optional online margin account details and batch totals.
 * packCommon creates an ordinary issue request whose TYPE depends on auto-accept or auto-receive.
 * Each call generates one transaction id and writes it back onto every note it packs, together
 * with the note's 1-based position, so the same list objects carry these keys after packing.
 * Batch-level values such as the drawer account, split flag and margin details come from the first
 * note only.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class NotePacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NotePacker.class);

    /**
     * An empty list fails at get(0) with IndexOutOfBoundsException. The first note supplies the
     * purpose, drawer account and margin settings for the whole batch.
     */
    public String packOnline(List<NotePayableInfo> notePayableInfos) {
        NotePayableInfo info = notePayableInfos.get(0);
        String TRNUID = DateTimeUtils.format(new Date(),"yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "NEWEBDRAWFINANCETRNRQ");
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "BIZCODE","301");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CURRENCY","01");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "FINPURPOSE",info.getExplanation());
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "DRAWACCTID",info.getDrawerAccNo());
        // TOTALCOUNT and TOTALAMT are added empty here so they sit before the CONTENT elements;
        // they are filled after the loop, once the count and sum are known.
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT");
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY,"TOTALAMT");
        //处理在线开立保证金
        if ("Y".equals(info.getIsOnlineBal())) {
            boolean isAllOnlineBal = notePayableInfos.stream().allMatch(notePayableInfo1 -> "Y".equals(notePayableInfo1.getIsOnlineBal()));
            if (!isAllOnlineBal) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一批次不能同时包含在线开立保证金和非在线开立保证金。","NotePacker_10","ebg-note-banks-cib-dc", new Object[0]));
            }

            if (StringUtils.isEmpty(info.getBalEpayAc()) || StringUtils.isEmpty(info.getBalEpayAcName())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("保证金账户信息不能为空。","NotePacker_5","ebg-note-banks-cib-dc", new Object[0]));
            }

            if (info.getBalAmount() == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("保证金金额不能为空","NotePacker_7","ebg-note-banks-cib-dc", new Object[0]));
            }

            if (StringUtils.isEmpty(info.getBalTyp())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("保证金开立类型不能为空","NotePacker_8","ebg-note-banks-cib-dc", new Object[0]));
            }

            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "OPEN_MARGIN_ACCT_FLAG", info.getIsOnlineBal());
            Element MARGIN_ACCT_INFO = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "MARGIN_ACCT_INFO");
            JDomUtils.addChild(MARGIN_ACCT_INFO, "PAY_ACCT_ID", info.getBalEpayAc());
            JDomUtils.addChild(MARGIN_ACCT_INFO, "PAY_ACCT_NAME", info.getBalEpayAcName());
            JDomUtils.addChild(MARGIN_ACCT_INFO, "CURRENCY", "01");
            // setScale(2) without a rounding mode throws ArithmeticException whenever rounding
            // would be needed: 1000.5 becomes 1000.50, but 1000.125 fails.
            JDomUtils.addChild(MARGIN_ACCT_INFO, "DEPOSITAMT", info.getBalAmount().setScale(2).toPlainString());
            // Margin type "01" maps to OPENTYPE 1, and any other non-empty type maps to 2.
            if ("01".equals(info.getBalTyp())){
                JDomUtils.addChild(MARGIN_ACCT_INFO, "OPENTYPE", "1");
            } else {
                JDomUtils.addChild(MARGIN_ACCT_INFO, "OPENTYPE", "2");
            }
        }
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            count++;
            Element EBDRAWTRNRQ_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "INDX", count + "");
            // The draft type is checked per note inside the loop. A non-AC01 note later in the
            // list aborts the call after earlier notes have already had their serial and reference
            // keys set.
            if (!"AC01".equals(notePayableInfo.getDraftType())){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在线融资出票仅支持银票","NotePacker_0","ebg-note-banks-cib-dc", new Object[0]));
            }
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"DRAFTTYPE",notePayableInfo.getDraftType());//票据类型，银票类型传AC01-银票
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"DRAFTAMT",notePayableInfo.getAmount() + "");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"DUEDATE",notePayableInfo.getDueDate() != null ? LocalDateUtil.formatDate(notePayableInfo.getDueDate(),"yyyyMMdd"):"");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"ENDORSEFLAG",notePayableInfo.getTransferFlag());
            // The split flag is read from the first note for every entry, and an empty flag means
            // "0".
            String grdBag = info.getGrdBag();
            if(StringUtils.isEmpty(grdBag)){
                JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"SPLITFLAG","0");
            }else{
                JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"SPLITFLAG",grdBag);
            }
            Element EBDRAWTRNRQ_ACACCT = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACACCT");
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "NAME", notePayableInfo.getAcceptorAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "ACCTID", notePayableInfo.getAcceptorAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_ACACCT, "BANKNUM", notePayableInfo.getAcceptorBankCnaps());
            Element EBDRAWTRNRQ_PAYEEACCT = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "PAYEEACCT");
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "NAME", notePayableInfo.getPayeeAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "ACCTID", notePayableInfo.getPayeeAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_PAYEEACCT, "BANKNUM", notePayableInfo.getPayeeBankCnaps());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "EXPUCNDENTRSTMARK", "CC00");
            // ACCEPTAMT is sent only when the split flag is "1", and it equals the note amount.
            if ("1".equals(grdBag)) {
                JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACCEPTAMT", notePayableInfo.getAmount() + "");
            }
            Element PAYNOS = JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"PAYNOS");
            // Each CONTENT carries the note's detail sequence id as its single PAYNO.
            JDomUtils.addChild(PAYNOS,"PAYNO",notePayableInfo.getDetailSeqId());
            notePayableInfo.setBankSerialNo(TRNUID);
            // The reference key joins the transaction id and the INDX value, so the third note
            // gets TRNUID@3.
            notePayableInfo.setBankRefKey(TRNUID + "@" + count);
            totalAmt = totalAmt.add(notePayableInfo.getAmount());
        }
        // Fills the placeholders: notes of 100.00 and 50.50 give TOTALCOUNT 2 and TOTALAMT 150.50.
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY, "TOTALCOUNT").addContent(count + "");
        JDomUtils.getChildElement(EBDRAWTRNRQ_RQBODY,"TOTALAMT").addContent(totalAmt + "");
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    private String getfinPurpose(String reservedStr){
        String[] reservedStrs = reservedStr.split("\\|");
        for(String reserved:reservedStrs){
            if("finpurpose".equals(reserved.split("=")[0])){
                return reserved.split("=")[1];
            }
        }
        return "";
    }

    /**
     * Unlike packOnline, this method makes no draft-type or margin checks and sends no totals. The
     * first note still decides TYPE, the split flag and the drawer account.
     */
    public String packCommon(List<NotePayableInfo> notePayableInfos) {
        NotePayableInfo info = notePayableInfos.get(0);
        String TRNUID = DateTimeUtils.format(new Date(),"yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        Element EBDRAWTRNRQ = JDomUtils.addChild(msgsv, "NEWEBDRAWTRNRQ");
        JDomUtils.addChild(EBDRAWTRNRQ, "TRNUID", TRNUID);
        Element EBDRAWTRNRQ_RQBODY = JDomUtils.addChild(EBDRAWTRNRQ, "RQBODY");
        // TYPE is 05 when the first note asks for auto accept or auto receive. Otherwise it is 01,
        // and both flags on the first note are reset to "0".
        if ("1".equals(info.getAutoAccept()) || "1".equals(info.getAutoReceive())) {//自动承兑或者自动接收，TYPE传05
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TYPE", "05");
        } else {
            JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "TYPE", "01");
            info.setAutoAccept("0");
            info.setAutoReceive("0");
        }
        JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());
        int count = 0;
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            count++;
            Element EBDRAWTRNRQ_CONTENT = JDomUtils.addChild(EBDRAWTRNRQ_RQBODY, "CONTENT");
            // APPLYID counts from 1 in list order.
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "APPLYID", count + "");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAFTAMT", notePayableInfo.getAmount() + "");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAFTTYPE", notePayableInfo.getDraftType());
            // The due date uses LocalDateUtil's default pattern here, whereas packOnline passes
            // yyyyMMdd explicitly.
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"DUEDATE", notePayableInfo.getDueDate() != null ? LocalDateUtil.formatDate(notePayableInfo.getDueDate()) : "");
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ENDORSEFLAG", notePayableInfo.getTransferFlag());
            String grdBag = info.getGrdBag();
            if(StringUtils.isEmpty(grdBag)){
                    JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "SPLITFLAG", "0");
            }else{
                JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "SPLITFLAG", grdBag);
            }
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAWBTNO", notePayableInfo.getBankBatchSeqId());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "DRAWREMARK", notePayableInfo.getExplanation());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACCEPTERACCTNAME", notePayableInfo.getAcceptorAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACCEPTERACCTID", notePayableInfo.getAcceptorAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "ACCEPTERBANKNO", notePayableInfo.getAcceptorBankCnaps());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "PAYEEACCTNAME", notePayableInfo.getPayeeAccName());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "PAYEEACCTID", notePayableInfo.getPayeeAccNo());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT, "PAYEEBANKNO", notePayableInfo.getPayeeBankCnaps());
            JDomUtils.addChild(EBDRAWTRNRQ_CONTENT,"EXPUCNDENTRSTMARK","CC00");

            // reserved1 takes the transaction id and reserved2 the APPLYID, which pairs each note
            // with its position in this request.
            notePayableInfo.setReserved1(TRNUID);
            notePayableInfo.setReserved2(count + "");
        }
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

}
