/*
 * Sends the contract or note confirmation request and records whether the bank took it. pack reads
 * only the first note. Its reserved4 becomes MDKEY, SIGNATURE is fixed at "01", and the part of
 * bankRefKey before "@" becomes CLIENTREF. parse reads STATUS; on success it stores the returned
 * APPLYCODE on the first note and maps RESULT to a payment state for the whole list. The
 * confirmation outcome is then followed up by QueryConfirmNoteImpl, which matches notes by the
 * part of bankRefKey after "@".
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/*
合同/票据确认接口
 */
public class ConfirmNoteImpl extends AbstractNotePayableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(ConfirmNoteImpl.class);


    @Override
    public int getBatchSize() {
        // Up to 200 notes share one request, but pack reads only the first, and parse gives all of
        // them the same state.
        return 200;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryConfirmNoteImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NEWEBCONFIRMDRAWFINTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("确认合同", "ConfirmNoteImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // An empty list makes get(0) throw.
        NotePayableInfo info = notePayableInfos.get(0);
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element REBUILDCONTRACTTRNRQ = JDomUtils.addChild(msgsv, "NEWEBCONFIRMDRAWFINTRNRQ");
        JDomUtils.addChild(REBUILDCONTRACTTRNRQ, "TRNUID", TRNUID);
        Element body = JDomUtils.addChild(REBUILDCONTRACTTRNRQ,"RQBODY");
        JDomUtils.addChild(body,"SIGNATURE","01");
        JDomUtils.addChild(body,"MDKEY",info.getReserved4());
        String bankRefKey = info.getBankRefKey();
        // A key without "@" stops packing with an exception. For example, "REF01@3" sends
        // CLIENTREF "REF01".
        if (StringUtils.isNotEmpty(bankRefKey) && bankRefKey.contains("@")) {
            JDomUtils.addChild(body, "CLIENTREF", bankRefKey.split("@")[0]);
        } else {
            // This message key is the same one QueryConfirmNoteImpl uses for the same check.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在线融资申请使用流水为空。", "QueryConfirmNoteImpl1", "ebg-note-banks-cib-dc", new Object[0]));
        }

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element msgsrsv1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = msgsrsv1.getChild("NEWEBCONFIRMDRAWFINTRNRS");
        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        logger.info("code:"+code+",MESSAGE:"+MESSAGE);

        // A non-"0" STATUS code fails every note, with the bank's code and message.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            Element rsbody = EBRECEDETRNRS.getChild("RSBODY");
            String result = JDomUtils.getChildText(rsbody, "RESULT");
            String APPLYCODE = JDomUtils.getChildText(rsbody, "APPLYCODE");
            // Only the first note receives APPLYCODE as its rqstserialno.
            notePayableInfos.get(0).setRqstserialno(APPLYCODE);
            Element XFERPRCSTS = rsbody.getChild("XFERPRCSTS");
            // The message stored below comes from XFERPRCSTS, not the STATUS message read above.
            String message = XFERPRCSTS.getChildText("MESSAGE");

            logger.info("result:"+result+",message:"+message);

            // RESULT "CG" sets SUBMITED, using the result as the code. Any other value, including
            // null, sets UNKNOWN.
            if ("CG".equals(result)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, result, message);
            } else {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, result, message);
            }

        }
        return notePayableInfos;
    }
}
