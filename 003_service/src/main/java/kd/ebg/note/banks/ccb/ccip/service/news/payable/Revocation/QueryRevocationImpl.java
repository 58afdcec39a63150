/*
 * Queries the bank for the status of one note by bill number and date, and copies the reply onto
 * the payment state of the request's notes. pack logs in first, then builds a Transaction root
 * holding a body with a common entity and a header, filling the bill fields from the first note
 * only. parse checks two layers of the reply in order: a failed front-end layer throws, and a
 * failed bank layer marks every note UNKNOWN. Otherwise it looks for the result group whose serial
 * number equals the first note's obssid and maps that group's transaction status to a payment
 * state.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRevocationImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    /**
     * Only infos[0] is read, so an empty request fails with ArrayIndexOutOfBoundsException and any
     * further notes are ignored.
     */
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        LoginUtils.login();


        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // Header and common entity each draw their own number from Sequence.genSequence(). The
        // header is added to root after the body, so JDOM writes Transaction_Body before it.
        Element header = CommonPacker.packCommonHeader("P1CPEQ508", Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);
        root.addContent(header);

        NotePayableInfo info = infos[0];
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", infos[0].getDraftType());
        JDomExtUtils.addChildCDData(common, "Bill_No", infos[0].getBillNo());
        String grdBag = info.getGrdBag();
        // With no grdBag the sub-bill range is sent as "0" to "0"; otherwise the note's own start
        // and end numbers are sent.
        if (StringUtils.isEmpty(grdBag)) {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", "0");
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", "0");
        } else {
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_Strt_SN", info.getStartNo());
            JDomExtUtils.addChildCDData(common, "SbBll_Rng_End_SN", info.getEndNo());
        }
        // Start and end dates come from the same submit-success time, so both fields carry the
        // same date.
        JDomExtUtils.addChildCDData(common, "Enqr_StDt", LocalDateUtil.formatDate(info.getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common, "QRY_END_DT", LocalDateUtil.formatDate(info.getSubmitSuccessTime()));
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        //一级请求返回判断
        kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse rsp = CommonParser
                .getFrontResponse(rspStr);
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("星云前置机返回异常，%1$s %2$s。",
                            "QueryRevocationImpl_0", "ebg-note-banks-ccb-ccip"), rsp.getResponseCode(),
                            rsp.getResponseMessage())
            );
        }
        // From here rspStr is the inner bank message, not the front-end envelope; the second
        // status check and the XML parse both read this inner text.
        rspStr = rsp.getBankMsg();
        //二级请求返回成功判断
        kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse bankResp = CommonParser
                .getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            // A failed bank layer does not throw: every note in the list is marked UNKNOWN with
            // the bank's code and message.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    bankResp.getResponseCode(), bankResp.getResponseMessage());

        } else {
            Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");
            List<Element> groups = response.getChildren("BkPjxx_GRP");
            // Only the first note is matched against the groups; in this branch any other notes in
            // the list keep their state.
            NotePayableInfo info = infos.get(0);

            for (Element group : groups) {
                String txnSerialNo = JDomUtils.getChildTextTrim(group, "TxnSrlNo");
                // If no group matches, info is left unchanged. If several match, each overwrites
                // the last, so the final matching group wins.
                if (txnSerialNo.equals(info.getObssid())) {
                    String txnStatus = JDomUtils.getChildTextTrim(group, "TRN_ST_CD");
                    String summary = JDomUtils.getChildTextTrim(group, "Txn_RsltCmnt");
                    String noteStatus = JDomUtils.getChildTextTrim(group, "EBill_Bl_StCd");
                    String cirStatus = JDomUtils.getChildTextTrim(group, "EBill_Bl_Crcl_IndCd");
                    info.setNoteStatus(noteStatus);
                    info.setCirStatus(cirStatus);
                    // Worked cases: TRN_ST_CD "12" gives SUCCESS; "04" gives SUBMITED with the
                    // summary appended to the message; "23" gives FAIL with the summary as the
                    // message; any other value, such as "13", gives UNKNOWN.
                    if (txnStatus.equals("12")) {            //签收成功-成功
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, txnStatus,
                                ResManager.loadKDString("签收成功", "QueryRevocationImpl_1",
                                        "ebg-note-banks-ccb-ccip"));
                    } else if (txnStatus.equals("02") || txnStatus.equals("04") || txnStatus.equals("01") || txnStatus.equals("00") || txnStatus.equals("10")) {  //签收中-已提交
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, txnStatus,
                                String.format(ResManager.loadKDString("待签收%s", "QueryRevocationImpl_2",
                                        "ebg-note-banks-ccb-ccip"), summary));
                    } else if (txnStatus.equals("20") || txnStatus.equals("21") || txnStatus.equals("22") || txnStatus.equals("23") || txnStatus.equals("24") || txnStatus.equals("25")) {  //失败
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, txnStatus, summary);
                    } else {  //未知状态
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, txnStatus,
                                String.format(ResManager.loadKDString("票状态未知%s。", "QueryRevocationImpl_5",
                                        "ebg-note-banks-ccb-ccip"), summary));
                    }
                }
            }
        }
        // The returned list is the request's own list, updated in place.
        return infos;
    }

    public int getBatchSize() {
        return 0;
    }
}
