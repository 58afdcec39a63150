/*
 * Builds and reads the bank's XML messages for a prompt-payment request on one receivable note
 * under business code 420304. pack writes the head from this code and the first info's bank detail
 * sequence id. The body carries the account, note number, settlement mark, remark and note range,
 * serialized in the request charset without an XML declaration. parse reads the reply in the same
 * charset and sets a state on every info: SUBMITED for "0000" and UNKNOWN with a manual-check
 * message for any other code. Unlike the endorse handler, it has no FAIL branch and records no
 * reply serial number.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessPaymentNoteReceivableImpl  extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Both pack and parse work on the first info only, which matches a batch size of one.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Outcome queries for this request go to the matching payment query class.
        return CodelessQueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // pack writes the same literal into the message head, so the two must stay equal.
        return "420304";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-提示付款（420304）","CodelessPaymentNoteReceivableImpl_0","ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts any note without checking its fields.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only element 0 is packed, and an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        Element root = BOCOM_DC_NotePacker.packRootForNote("420304", receivableInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        //查询账号
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        //票据号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());
        //结算标识
        JDomUtils.addChild(body, "SttlmMk", receivableInfo.getSettleWay());
        //备注
        JDomUtils.addChild(body, "Rmk", receivableInfo.getExplanation());
        //票号指示信息
        JDomUtils.addChild(body, "NoteFlag", "1");
        //票据起始号码
        JDomUtils.addChild(body, "NoteStart", receivableInfo.getStartNo());
        //票据结束号码
        JDomUtils.addChild(body, "NoteEnd", receivableInfo.getEndNo());
        // parse reads the reply with this same charset.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        //解析报文体
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Only "0000" counts as success here.
        if("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }else {
            // Every code other than "0000" is treated as undecided, so no reply handled by this
            // method marks a note FAIL.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需人工确认交易状态。。",
                            "CodelessPaymentNoteReceivableImpl_1","ebg-note-banks-bocom-dc",new Object[0])
                    , rsp.getResponseCode(), rsp.getResponseMessage());

        }
        // Returns the request's own list object rather than building a new one.
        return noteReceivableInfos;
    }
}
