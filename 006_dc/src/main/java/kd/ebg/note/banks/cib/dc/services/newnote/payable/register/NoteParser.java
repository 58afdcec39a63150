/*
 * Turns the bank's XML reply to a draw request into payment states on the request's
 * NotePayableInfo list, changing the list in place. parseCommon reads a NEWEBDRAWTRNRS reply and
 * parseOnline reads a NEWEBDRAWFINANCETRNRS reply. RegisterNoteImpl.parse picks the method with
 * the same online-register and draft-type test it used when packing, so the reply is read in the
 * layout of the request that was sent. A zero STATUS code gives SUBMITED and a non-zero one gives
 * FAIL, because the final outcome is read later by QueryRegisterNotePayableImpl.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @description: 出票-商业、财务公司
 */

public class NoteParser {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteParser.class);

    //普通，解析，商业，财务公司
    public void parseCommon(List<NotePayableInfo> notePayableInfos, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        // The header code is checked before the body is read. A non-zero header code sets every
        // item to UNKNOWN with the bank's code and message, and the method returns without reading
        // the body.
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return;
        }
        // This assumes that SECURITIES_MSGSRSV1, NEWEBDRAWTRNRS and STATUS are all present. JDOM's
        // getChild returns null for an absent child, so the next call in the chain would throw.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBDRAWTRNRS = eb1.getChild("NEWEBDRAWTRNRS");
        Element STATUS = EBDRAWTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            // The FAIL state carries a fixed localized text as its code and the bank's MESSAGE as
            // its detail.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "NoteParser_0", "ebg-note-banks-cib-dc"), MESSAGE);
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","NoteParser_1","ebg-note-banks-cib-dc"), MESSAGE);
        }
    }

    //在线，解析，商业、财务公司
    public void parseOnline(List<NotePayableInfo> notePayableInfos, String rspStr) {
        // Unlike parseCommon, this method checks no header response code. Only the transaction
        // STATUS code decides between FAIL and SUBMITED.
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element DRAWFINANCETRNRS = eb1.getChild("NEWEBDRAWFINANCETRNRS");
        Element STATUS = DRAWFINANCETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "NoteParser_0", "ebg-note-banks-cib-dc"), MESSAGE);
        } else {
            // Only the first item receives the SRVRID from RSBODY. The other items in the list
            // keep their rspserialno unchanged.
            Element RSBODY = DRAWFINANCETRNRS.getChild("RSBODY");
            String srvrid = JDomUtils.getChildText(RSBODY, "SRVRID");
            //业务流水号
            notePayableInfos.get(0).setRspserialno(srvrid);
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中","NoteParser_1","ebg-note-banks-cib-dc"), MESSAGE);
        }
    }

}
