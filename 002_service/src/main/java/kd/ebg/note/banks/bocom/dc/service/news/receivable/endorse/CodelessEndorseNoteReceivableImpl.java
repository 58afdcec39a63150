/*
 * Builds and reads the bank's XML messages for endorsing one receivable note under business code
 * 420302. pack takes the first NoteReceivableInfo of the request and gets the message head from
 * BOCOM_DC_NotePacker. It then adds a body of note, payee and amount fields and serializes the
 * message in the request charset without an XML declaration. parse reads the reply in that same
 * charset, sets a payment state on every info in the request from the reply's response code, and
 * stores the head's req_no on the first info. Outcome queries are handed to
 * CodelessQueryEndorseNoteReceivableImpl.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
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

public class CodelessEndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessEndorseNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // pack and parse read only element 0 of the list, so a batch size above one would leave
        // the later notes out of the message body.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is written into the message head by pack, so the two must be changed
        // together.
        return "420302";
    }

    @Override
    public String getBizDesc() {

        return ResManager.loadKDString("收票处理-票据背书（420302）","CodelessEndorseNoteReceivableImpl_0","ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Returns true for any note, so no field of the info is checked here.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only the first note is packed, and List.get throws IndexOutOfBoundsException when the
        // list is empty.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        // The head is built from the business code and the note's bank detail sequence id.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420302", receivableInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        //查询账号
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        //票据号
        JDomUtils.addChild(body, "IdNb",receivableInfo.getBillNo());
        //背书标识
        JDomUtils.addChild(body, "BanEndrsmtMk",receivableInfo.getTransferFlag());
        //备注
        JDomUtils.addChild(body, "RmrkByPropsr",receivableInfo.getExplanation());
        //同行标志
        boolean isSameBank = false;

        // The payee bank name is checked only when it is not null, and SameBankUtil must return
        // the string "1" for it to count as the same bank. A null name leaves isSameBank false.
        if(receivableInfo.getPayeeBankName()!=null && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),receivableInfo.getPayeeBankName()).equals("1")){
            isSameBank = true;
        }
        // EeBankFlg is the inverse of isSameBank: a same-bank payee sends "0" and any other payee
        // sends "1".
        JDomUtils.addChild(body, "EeBankFlg",isSameBank?"0":"1");
        //对方账号名称
        JDomUtils.addChild(body, "EeNm",receivableInfo.getPayeeAccName());
        //对方账号（账号）
        JDomUtils.addChild(body, "EeAcctId",receivableInfo.getPayeeAccNo());
        //对方账号（开户行号）
        JDomUtils.addChild(body, "EeAcctSvcr",receivableInfo.getPayeeBankCnaps());
        //票号指示信息
        JDomUtils.addChild(body, "NoteFlag","1");
        //票据起始号码
        JDomUtils.addChild(body, "NoteStart",receivableInfo.getStartNo());
        //票据结束号码
        JDomUtils.addChild(body, "NoteEnd",receivableInfo.getEndNo());
        //转让标识
        JDomUtils.addChild(body, "IfRoam",receivableInfo.getGrdBag());
        //出票金额
        JDomUtils.addChild(body, "IsseAmt",receivableInfo.getAmount().toPlainString());
        // parse uses this same charset to read the bank's reply.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        //解析报文体
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // "0000" marks every info SUBMITED and "E042" marks them FAIL. Any other code leaves them
        // UNKNOWN with a message asking for manual confirmation, so those outcomes must be checked
        // by hand.
        if("0000".equals(rsp.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,  rsp.getResponseCode(), rsp.getResponseMessage());
        }else if("E042".equals(rsp.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL,  rsp.getResponseCode(), rsp.getResponseMessage());
        }else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需人工确认交易状态。","CodelessEndorseNoteReceivableImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0])
                    , rsp.getResponseCode(), rsp.getResponseMessage());
        }
        // The trimmed req_no from the reply head is stored as the response serial number on the
        // first info only.
        Element head = ap.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }
}
