/*
 * Builds the bank's 420301 sign-in request for one receivable note and reads the bank's reply back
 * into that note's status. pack takes the first note in the request and maps its operation code to
 * a sign type. It then writes an XML body with account, bill number, sign flag and remark fields,
 * serialised in the request charset. parse reads the reply with the same charset and turns its
 * response code into a payment state for every note in the request. It then copies the reply
 * header's req_no onto the first note.
 */
package kd.ebg.note.banks.bocom.dc.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of one matches pack, which reads only element 0 of the note list.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Status follow-up for submitted sign-ins is handled by QuerySigninNoteReceivableImpl.
        return QuerySigninNoteReceivableImpl.class;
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
        return ResManager.loadKDString("收票处理-票据签收（420301）","SigninNoteReceivableImpl_0","ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted here; notes with unsupported operation codes are rejected later,
        // when pack throws.
        return true;
    }


    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // List.get(0) throws IndexOutOfBoundsException if the request carries no notes.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        /**
         * 01：签收
         * 02：退票
         * 03：重组
         * 04：重组退票
         * 05：重组转签收
         */
        String SignTp = "";
        // Maps the operation code to the bank's sign type, for example "10" gives "04" and "03"
        // gives "01"; any other code, including null, reaches the else branch and throws before
        // any XML is built.
        String operationCode = receivableInfo.getOperationCode();
        if("02".equals(operationCode)){
            //退票签收
            SignTp = "02";
        }else if("03".equals(operationCode)){
            //正常签收
            SignTp = "01";
        }else if("10".equals(operationCode)){
            //重组退票签收
            SignTp = "04";
        }else if("20".equals(operationCode)){
            //重组正常签收
            SignTp = "05";
        }else{
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("未处理的singin回复类型，请联系管理员。","SigninNoteReceivableImpl_1","ebg-note-banks-bocom-dc",new Object[0]));
        }

        //打包420301的xml报文，返回String
        Element root = BOCOM_DC_NotePacker.packRootForNote("420301",receivableInfo.getBankDetailSeqId());

        // 添加body
        Element body = JDomUtils.addChild(root, "body");
        //查询账号
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        //票据介质（票据号码）
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());
        //签收类型
        JDomUtils.addChild(body, "SignTp", SignTp);
        //签收标志
        JDomUtils.addChild(body, "SignMk", receivableInfo.getOtherInfo());
        // The empty AgrmtNb value still produces the tag in the body.
        JDomUtils.addChild(body, "AgrmtNb", "");

        // The same otherInfo value fills SignMk and chooses the branch: "SU01" is treated as a
        // refusal, so with explanation "x" the body gets DshnrrCode DC09 and a remark built by
        // formatting "x" into the refusal template. Any other value sends an empty DshnrrCode and
        // the plain explanation.
        if("SU01".equals(receivableInfo.getOtherInfo())){
            //拒绝签收
            //拒绝签收选择退票理由，统一选择 DC09：出票人不履行承兑
            JDomUtils.addChild(body, "DshnrrCode", "DC09");
            //退票理由需要包含在拒绝理由里面
            JDomUtils.addChild(body, "Rmrk", String.format(ResManager.loadKDString("拒绝签收，%s。","SigninNoteReceivableImpl_4","ebg-note-banks-bocom-dc",new Object[0]),receivableInfo.getExplanation()));
        }else{
            //正常签收
            JDomUtils.addChild(body, "DshnrrCode", "");
            //备注
            JDomUtils.addChild(body, "Rmrk", receivableInfo.getExplanation());
        }
        //以下字段留空
        JDomUtils.addChild(body, "Adr", "");
        // These tags are sent present but empty.
        JDomUtils.addChild(body, "ACCPTRCDTRATGS", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGAGCY", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");

        // The request-context charset is used here and again in parse, so the request and the
        // reply use the same encoding.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root,encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element responseRoot = JDomUtils.string2Root(responseStr,encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(responseRoot);

        // Only "0000" marks the notes as submitted and "E042" marks them as failed; any other code
        // gives UNKNOWN plus a message that the status needs manual confirmation.
        if("0000".equals(rsp.getResponseCode())) {

            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else if ("E042".equals(rsp.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos,PaymentState.FAIL,
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else{
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos,PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需人工确认交易状态。","SigninNoteReceivableImpl_3","ebg-note-banks-bocom-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // The reply header's req_no is stored as the bank serial number, and only on the first
        // note, the single note that pack sent.
        Element head = responseRoot.getChild("head");
        String req_no = head.getChildTextTrim("req_no");
        noteReceivableInfos.get(0).setRspserialno(req_no);

        return noteReceivableInfos;

    }
}
