/*
 * Sends a 420301 request that signs in one receivable note and records whether the bank accepted
 * it. The final outcome is read later by the 420105 query class that defaultQueryClass returns.
 * pack maps the note's operation code to a sign type, fills the body from the note's fields and
 * serializes with the request charset. parse sets the payment state from the header response code
 * and stores the head's req_no on the first note.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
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

/**
 * 420301  电票签收
 * 持票人通过该交易申请签收电票或撤销签收
 * 签收操作后，自动触发  420105
 */

public class CodelessSigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        //单笔签收
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // The query class sends this note's bank detail sequence id as qry_no, which pack places
        // in the 420301 header.
        return CodelessQuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420301";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据签收（420301）", "CodelessSigninNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        String operationCode = receivableInfo.getOperationCode();//操作代码
        // Operation code "02" maps to SR02, "03" to SR01, "10" to SR04 and "20" to SR05. Any other
        // value, including null, throws a service exception before the request is built.
        String SignTp = "";
        if ("02".equals(operationCode)) {
            SignTp = "SR02";//签收类型
        } else if ("03".equals(operationCode)) {
            SignTp = "SR01";//签收类型
        } else if ("10".equals(operationCode)){
            SignTp = "SR04";//签收类型
        }else if("20".equals(operationCode)){
            SignTp = "SR05";//签收类型
        }else{
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未处理的singin回复类型，请联系管理员。", "CodelessSigninNoteReceivableImpl_1", "ebg-note-banks-bocom-dc", new Object[0]));
        }
        // The bank detail sequence id goes into the header here; the 420105 query later looks up
        // the result by this same id.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420301", receivableInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());// 查询用户账号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());// 签收票据id
        JDomUtils.addChild(body, "SignTp", SignTp);// 签收类型
        // otherInfo is sent as SignMk and also selects the refusal branch below.
        JDomUtils.addChild(body, "SignMk", receivableInfo.getOtherInfo());
        JDomUtils.addChild(body, "AgrmtNb", "");// 签收协议号
        // When otherInfo is "SU01", refusal code CP06 is sent and the explanation is inserted at
        // %s in the localized refusal remark template. Otherwise the refusal code is empty and the
        // explanation is sent unchanged.
        if ("SU01".equals(receivableInfo.getOtherInfo())) {
            JDomUtils.addChild(body, "DshnrrCode", "CP06");// 票据拒收代码
            JDomUtils.addChild(body, "Rmrk", String.format(ResManager.loadKDString("拒绝签收，%s。", "CodelessSigninNoteReceivableImpl_4", "ebg-note-banks-bocom-dc", new Object[0]), receivableInfo.getExplanation()));// 票据备注
        } else {
            JDomUtils.addChild(body, "DshnrrCode", "");// 票据拒收代码
            JDomUtils.addChild(body, "Rmrk", receivableInfo.getExplanation());// 票据备注
        }
        // The address and acceptance agreement fields are sent empty.
        JDomUtils.addChild(body, "Adr", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGS", "");// 承兑协议号
        JDomUtils.addChild(body, "ACCPTRCDTRATGAGCY", "");// 承兑协议保证机构名称
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");// 承兑协议到期日
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");
        JDomUtils.addChild(body, "NoteFlag", "1");
        // The sub-note range comes from the note's startNo and endNo; the query's parse later
        // replaces both with the range the bank returns.
        JDomUtils.addChild(body, "NoteStart", receivableInfo.getStartNo());// 受让部分起始票据号码
        JDomUtils.addChild(body, "NoteEnd", receivableInfo.getEndNo());// 受让部分结束票据号码
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);
        // Header code "0000" only means the bank took the request, so notes become SUBMITED rather
        // than SUCCESS. Code "E042" becomes FAIL, and any other code becomes UNKNOWN with a
        // localized manual-check message plus the bank's code and message.
        if ("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if ("E042".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回非正常状态码，需人工确认交易状态。", "CodelessSigninNoteReceivableImpl_3", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        // The head is read whatever the response code is, and req_no is stored only on the first
        // note.
        Element head = responseRoot.getChild("head");
        String req_no = head.getChildTextTrim("req_no");// 请求查询流水号
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }

}
