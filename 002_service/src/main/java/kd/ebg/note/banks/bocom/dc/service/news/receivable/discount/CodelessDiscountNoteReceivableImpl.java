/*
 * Submits a discount application for one received note under business code 420303 and maps the
 * bank's reply to a payment state. pack builds the XML request from the first NoteReceivableInfo
 * of the request, and getBatchSize returning 1 keeps each request to a single note. parse sets the
 * state on the request's infos and records the bank's request number. Follow-up status queries go
 * to CodelessQueryDiscountNoteReceivableImpl through defaultQueryClass.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.discount;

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
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessDiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    public CodelessDiscountNoteReceivableImpl() {
    }

    public long getBankInterval() {
        return 0L;
    }

    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryDiscountNoteReceivableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "420303";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据贴现（420303）", "CodelessDiscountNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * Only element 0 is read; its bank detail sequence id goes into the packed header together
     * with the business code.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        Element root = BOCOM_DC_NotePacker.packRootForNote("420303", receivableInfo.getBankDetailSeqId());

        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo()); //帐号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());  //票号
        JDomUtils.addChild(body, "NoteFlag", "1");  //保证标记
        JDomUtils.addChild(body, "NoteStart", receivableInfo.getStartNo());   //内部批次票号开始号码
        JDomUtils.addChild(body, "NoteEnd", receivableInfo.getEndNo());    //内部批次票号结束号码
        // Each flag starts false, so a null bank name counts as outside the bank; a SameBankUtil
        // result of "1" is taken to mean the same bank.
        boolean isSameBank = false;
        if (receivableInfo.getAcceptorBankName() != null) {
            isSameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getAcceptorBankName()).equals("1");
        }
        boolean isSameBankPayee = false;
        if (receivableInfo.getPayeeBankName() != null) {
            isSameBankPayee = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getPayeeBankName()).equals("1");
        }

        // The bank expects 0 for a bank inside its own system and 1 otherwise, so the booleans are
        // inverted here; BankFlg1 reflects the payee bank and BankFlg2 reflects the acceptor bank.
        JDomUtils.addChild(body, "BankFlg1", isSameBankPayee ? "0" : "1");
        JDomUtils.addChild(body, "BankFlg2", isSameBank ? "0" : "1"); //是否系统内部行 0=是；1=否
        JDomUtils.addChild(body, "DscntBkNm", receivableInfo.getPayeeBankName()); //贴现申请人开户行名称
        JDomUtils.addChild(body, "DscntBkAcctSvcr", receivableInfo.getPayeeBankCnaps());  //申请人(贴现收款人)开户行行号
        JDomUtils.addChild(body, "DscntBkAcctId", receivableInfo.getPayeeAccNo()); //贴现申请人帐号
        JDomUtils.addChild(body, "AcctId", receivableInfo.getAcceptorAccNo());  //承兑人帐号
        // RM00 is sent as the rediscount flag, and the rediscount fields further down go out as
        // empty tags.
        String rpdmk="RM00";
        JDomUtils.addChild(body, "RpdMk",rpdmk);  //转贴现标记
        // When the bank parameter signDate4Test is empty or absent, today's date is formatted
        // through DateUtil; otherwise the parameter's text is sent unchanged as the application
        // date.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        final boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct) {
            JDomUtils.addChild(body, "DsAppDt", DateUtil.formatDate(new Date())); //贴现申请日
        } else {
            JDomUtils.addChild(body, "DsAppDt", signDate4Test); //贴现申请日
        }

        // The rate arrives as a percentage string and is sent as a fraction: "3.50" becomes 0.0350
        // after movePointLeft(2) and 0.035 after stripTrailingZeros. new BigDecimal throws on a
        // null or non-numeric rate.
        BigDecimal rate = new BigDecimal(receivableInfo.getDisCountRate()).movePointLeft(2).stripTrailingZeros();
        JDomUtils.addChild(body, "IntrstRate", rate.toString()); //贴现年利率
        // toPlainString keeps the amount out of exponent notation.
        JDomUtils.addChild(body, "Amt", receivableInfo.getAmount().toPlainString());   //票据金额
        JDomUtils.addChild(body, "DscntAmt", receivableInfo.getDisCountAmount()); //贴现金额
        JDomUtils.addChild(body, "BanEndrsmtMk", receivableInfo.getTransferFlag()); //禁止背书标记
        JDomUtils.addChild(body, "SttlmMk",receivableInfo.getSettleWay()); //转帐标记
        JDomUtils.addChild(body, "RpdOpenDt", "");    //转贴现票据出票日
        JDomUtils.addChild(body, "RpdDueDt", "");   //转贴现票据到期日
        JDomUtils.addChild(body, "RpdIntrstRate","");  //转贴现利率
        JDomUtils.addChild(body, "RpdAmt", "");   //转贴现票面金额
        JDomUtils.addChild(body, "TxlCtrctNb", "");  //合同号码
        JDomUtils.addChild(body, "InvcNb", "");    //商业发票号码
        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation()); //申请人备注
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    /**
     * Returns the same list it received, with the state set on every element.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);

        // "0000" marks the infos submitted, and 9157, 9150, 9151 and 9292 mark them failed. Any
        // other code marks them unknown, with a message asking for manual confirmation of the
        // transaction state.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (!"9157".equals(rsp.getResponseCode()) && !"9150".equals(rsp.getResponseCode()) && !"9151".equals(rsp.getResponseCode())&&!"9292".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态。", "CodelessDiscountNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // Whatever the state, req_no from head is stored on the first info as the response serial
        // number; a response without head would fail here.
        Element head = root.getChild("head");

        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);

        return noteReceivableInfos;
    }
}
