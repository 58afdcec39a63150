/*
 * Submits a note discount request under business code 420303 and records the bank's answer. pack
 * reads only the first NoteReceivableInfo, which fits the batch size of 1. It decides whether the
 * payee and acceptor banks are the same bank as the current bank version, then writes the XML body
 * from those flags and the info's fields. parse maps the response code onto a PaymentState for
 * every info in the request and stores the bank's req_no on the first one, returning the same list
 * it was given.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.discount;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Each bank request carries one note, which is why pack reads only index 0.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * The status of submitted discounts is queried through QueryDiscountNoteReceivableImpl.
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420303";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据贴现（420303）", "DiscountNoteReceivableImpl_0", "ebg-note-banks-bocom-dc");
    }

    /**
     * Accepts every receivable info, so any request routed to this class is packed by it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        Element root = BOCOM_DC_NotePacker.packRootForNote("420303", receivableInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        //账号
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        // 票号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());
        // A bank counts as the same bank only when its name is non-null and SameBankUtil returns
        // "1" for it. A null name leaves the flag false, which the flags below then send as "1".
        boolean isSameBank = false;
        if (receivableInfo.getAcceptorBankName() != null
                && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getAcceptorBankName())
                .equals("1")) {
            isSameBank = true;
        }
        boolean isSameBankPayee = false;
        if (receivableInfo.getPayeeBankName() != null
                && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getPayeeBankName())
                .equals("1")) {
            isSameBankPayee = true;
        }
        // 贴入行 本行0 他行1
        JDomUtils.addChild(body, "BankFlg1", isSameBankPayee ? "0" : "1");
        // 提交行 本行0 他行1
        JDomUtils.addChild(body, "BankFlg2", isSameBank ? "0" : "1");
        // 贴入行
        JDomUtils.addChild(body, "DscntBkNm", receivableInfo.getPayeeBankName());
        // 贴入行行号
        JDomUtils.addChild(body, "DscntBkAcctSvcr", receivableInfo.getPayeeBankCnaps());
        // 贴入行账号
        JDomUtils.addChild(body, "DscntBkAcctId", receivableInfo.getPayeeAccNo());
        // 提交行账号
        JDomUtils.addChild(body, "AcctId", receivableInfo.getAcceptorAccNo());
        // 全额付款-RM00
        JDomUtils.addChild(body, "RpdMk", "RM00");
        // 申请日期
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        // A non-empty signDate4Test bank parameter replaces today's date verbatim as the
        // application date. When that parameter is absent or empty, the current date is formatted
        // by DateUtil.
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct) {
            JDomUtils.addChild(body, "DsAppDt", DateUtil.formatDate(new Date()));
        }
        else {
            JDomUtils.addChild(body, "DsAppDt", signDate4Test);
        }

        // 利率
        BigDecimal rate = new BigDecimal(receivableInfo.getDisCountRate()).movePointLeft(2).stripTrailingZeros();
        JDomUtils.addChild(body, "IntrstRate", rate.toString());
        // 贴现金额
        JDomUtils.addChild(body, "Amt", receivableInfo.getDisCountAmount());
        // 转让标识
        JDomUtils.addChild(body, "BanEndrsmtMk", receivableInfo.getTransferFlag());
        // Because && binds tighter than ||, SM00 is chosen when autoAccept is "0" and either the
        // payee bank is another bank or the acceptor bank is this bank. For example, with
        // autoAccept "0", payee and acceptor both here gives SM00, while payee here and acceptor
        // elsewhere gives SM01. Any other autoAccept value also gives SM01.
        if ("0".equals(receivableInfo.getAutoAccept()) && !isSameBankPayee
                || "0".equals(receivableInfo.getAutoAccept()) && isSameBank) {
            // 结算标识
            JDomUtils.addChild(body, "SttlmMk", "SM00");
        }
        else {
            JDomUtils.addChild(body, "SttlmMk", "SM01");
        }
        // The repayment, contract and invoice fields are always sent, as empty elements.
        JDomUtils.addChild(body, "RpdOpenDt", "");
        JDomUtils.addChild(body, "RpdDueDt", "");
        JDomUtils.addChild(body, "RpdIntrstRate", "");
        JDomUtils.addChild(body, "RpdAmt", "");
        JDomUtils.addChild(body, "TxlCtrctNb", "");
        JDomUtils.addChild(body, "InvcNb", "");
        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    /**
     * The resulting state is applied to all infos in the request, not only the first.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // "0000" means only that the bank accepted the submission, so it maps to SUBMITED rather
        // than a final outcome. The four codes in the next branch are treated as definite
        // failures.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else if ("9157".equals(rsp.getResponseCode()) || "9150".equals(rsp.getResponseCode()) || "9151".equals(rsp.getResponseCode()) || "9292".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else {
            // Any other code sets the state to UNKNOWN with a note asking for manual confirmation,
            // and keeps the bank's code and message.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态。", "DiscountNoteReceivableImpl_4", "ebg-note-banks-bocom-dc"),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // The req_no from the response head becomes the response serial number of the first info
        // only.
        Element head = responseRoot.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }

}
