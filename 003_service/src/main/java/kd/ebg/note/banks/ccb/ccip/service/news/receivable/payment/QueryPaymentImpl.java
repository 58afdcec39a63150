/*
 * Queries whether a receivable note was signed for, sending one "P1CPEQ528" request built from the
 * first note in the request and parsing the bank's result rows back onto that same note. The reply
 * is unwrapped in two layers: a failed front-end envelope throws, while a failed bank response
 * marks every note UNKNOWN. In a successful reply, the row whose TxnSrlNo equals the note's obssid
 * supplies the note's reference key, reference date, note status and circulation status. That
 * row's TRN_ST_CD code is then mapped to a payment state.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.payment;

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
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryPaymentImpl extends AbstractQueryNoteReceivableImpl {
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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String sysCode) {
        LoginUtils.login();
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        // Only the first note is packed; an empty request fails here with an index error.
        NoteReceivableInfo info = receivableInfos[0];
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CPEQ528",Sequence.genSequence());
        Element common = PackerUtil.packComEntity(Sequence.genSequence(),"","0","200");
        JDomUtils.addChild(body,common);
        root.addContent(headr);
        JDomExtUtils.addChildCDData(common,"ExgBill_Plc_Bl_CtCd",info.getDraftType());
        JDomExtUtils.addChildCDData(common,"Bill_No",info.getBillNo());
        String grdBag = info.getGrdBag();
        // With no grdBag value the sub-bill range is sent as 0 to 0; otherwise the note's own
        // start and end numbers are sent.
        if(StringUtils.isEmpty(grdBag)){
            JDomExtUtils.addChildCDData(common,"SbBll_Rng_Strt_SN","0");
            JDomExtUtils.addChildCDData(common,"SbBll_Rng_End_SN","0");
        }else {
            JDomExtUtils.addChildCDData(common,"SbBll_Rng_Strt_SN",info.getStartNo());
            JDomExtUtils.addChildCDData(common,"SbBll_Rng_End_SN",info.getEndNo());
        }
        // Start and end date are both the note's submit-success date, so the query covers that
        // single day.
        JDomExtUtils.addChildCDData(common,"Enqr_StDt", LocalDateUtil.formatDate(info.getSubmitSuccessTime()));
        JDomExtUtils.addChildCDData(common,"QRY_END_DT",LocalDateUtil.formatDate(info.getSubmitSuccessTime()));
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        CCBHCBankResponse rsp1 = CommonParser.getFrontResponse(rsp);
        // A front-end failure throws before the bank message is read.
        if (!rsp1.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常，%1$s %2$s。", "QueryPaymentImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]), rsp1.getResponseCode(), rsp1.getResponseMessage()));
        }

        rsp = rsp1.getBankMsg();

        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rsp);

        // A bank-level failure does not throw; each note gets UNKNOWN with the bank's code and
        // message.
        if (!bankResp.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,bankResp.getResponseCode(), bankResp.getResponseMessage());
        }
        else {
            Element root = JDomExtUtils.string2Root(rsp, RequestContextUtils.getCharset());
            Element body = JDomExtUtils.getChildElement(root,"Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body,"response");
            List<Element> lists = response.getChildren("Rslt_GRP");
            // Only the first note is updated, in line with pack, which sends only that note.
            NoteReceivableInfo info = receivableInfos.get(0);
            for (Element list:lists) {
                String TxnSrlNo = JDomUtils.getChildTextTrim(list, "TxnSrlNo");
                // The note's obssid is compared with each row's TxnSrlNo; if no row matches, the
                // note is returned unchanged, and if several match, the last one's values are the
                // ones kept.
                if (TxnSrlNo.equals(info.getObssid())){
                    String startNo =  JDomUtils.getChildTextTrim(list, "SbBll_Rng_Strt_SN");
                    String endNo =  JDomUtils.getChildTextTrim(list, "SbBll_Rng_End_SN");
                    String BkFlag2 = JDomUtils.getChildTextTrim(list, "TRN_ST_CD");
                    String BkFlag1 = JDomUtils.getChildTextTrim(list, "EBill_Bl_StCd");
                    String BkSumry = JDomUtils.getChildTextTrim(list, "EBill_Bl_Crcl_IndCd");
                    String bankRefDate = JDomUtils.getChildTextTrim(list, "Pltfrm_Dt");
                    String bankRefKey = JDomUtils.getChildTextTrim(list, "TxnSrlNo");
                    // The stored reference key is the matched TxnSrlNo, so it equals the note's
                    // obssid.
                    info.setBankRefKey(bankRefKey);
                    info.setBankRefDate(bankRefDate);
                    info.setCirStatus(BkSumry);
                    info.setNoteStatus(BkFlag1);
                    // Code 17 is the only success case, and only then are the row's sub-bill range
                    // numbers copied onto the note.
                    if (BkFlag2.equals("17")){
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,BkFlag2,ResManager.loadKDString("签收成功", "QueryDiscountImpl_1", "ebg-note-banks-ccb-ccip", new Object[0]));
                        info.setStartNo(startNo);
                        info.setEndNo(endNo);
                    }
                    else if (BkFlag2.equals("20")||BkFlag2.equals("21")||BkFlag2.equals("22")||BkFlag2.equals("23")){
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.FAIL,BkFlag2,BkSumry);
                    }
                    else if (BkFlag2.equals("24")||BkFlag2.equals("25")||BkFlag2.equals("15")){
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.FAIL,BkFlag2,BkSumry);
                    }
                    else if (BkFlag2.equals("02")||BkFlag2.equals("01")||BkFlag2.equals("00")||BkFlag2.equals("04")||BkFlag2.equals("10")){
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, BkFlag2, ResManager.loadKDString("银行已接收", "QueryDiscountImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
                    }
                    else {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, BkFlag2, String.format(ResManager.loadKDString("提示收票状态未知%s。", "QueryDiscountImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), BkSumry));
                    }
                }
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
