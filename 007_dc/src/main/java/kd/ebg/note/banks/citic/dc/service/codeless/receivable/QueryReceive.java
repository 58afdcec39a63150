/*
 * Turns a bank XML reply for a receivable electronic note into state on the request's own
 * NoteReceivableInfo list, under business and packer structure code "DLFETSYN_R". Packing is
 * flagged as automatic and parsing as not automatic. parserUtil first checks the reply's status
 * element. It then copies the note, circulation and sub-range fields onto the first info. Finally
 * it maps the processing-state code to SUCCESS, FAIL or SUBMITED according to that info's
 * sub-business type.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @description:查询应收票据
 */
public class QueryReceive extends AbstractQueryNoteReceivableImpl {
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String content) {
        return null;
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        return null;
    }

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "DLFETSYN_R";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("新电票应收同步。","QueryReceive_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    /**
     * Packing is reported as automatic; getStructIdPacker supplies the structure code, which is
     * the same literal as getBizCode.
     */
    public boolean isPackerAuto() {
        return true;
    }

    public boolean isParserAuto() {
        return false;
    }

    public String getStructIdPacker() {
        return "DLFETSYN_R";
    }

    //新电票/中信
    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr) throws Exception {
        // Only the first info is read and updated field by field, so an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = infos.get(0);
        // The reply is decoded with the request context's charset, and any parse exception
        // propagates to the caller because the method declares throws Exception.
        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        String status = root.getChildTextTrim("status");
        // Any status other than the literal "AAAAAAA", including a missing element (null), sets
        // UNKNOWN on the first info only, with the status as code and an empty message. It then
        // returns before any field is copied.
        if(!"AAAAAAA".equals(status)) {
            EBGNoteReceivableUtils.setPaymentState(infos.get(0), PaymentState.UNKNOWN, status, "");
            return infos;
        }

        // getChildText returns null for a missing element. A null code equals none of the literals
        // below, so inside a matched branch it ends up as SUBMITED.
        String pbcPcsStat = root.getChildText("pbcPcsStat");//处理状态代码
        String pbcPcsStatNm = root.getChildText("pbcPcsStatNm");//处理状态描述
        String fixSubBillRng = root.getChildTextTrim("fixSubBillRng");//子票区间
        String billStat = root.getChildTextTrim("billStat");//票据状态
        String fixCrclFlag = root.getChildTextTrim("fixCrclFlag");//可流通标志

        // These fields are stored before the sub-type check, so they are kept even when no branch
        // below matches.
        info.setNoteStatus(billStat);
        info.setCirStatus(fixCrclFlag);
        info.setSubRange(fixSubBillRng);

        // 按子业务类型判断处理状态：成功、失败，其余视为已提交
        if("note_endorse".equals(info.getSubBizType()) || "note_discount".equals(info.getSubBizType()) || "pledge_note".equals(info.getSubBizType())){
            if ("A05".equals(pbcPcsStat)) {   //终态
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat) || "A11".equals(pbcPcsStat)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            }else{
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);   //其余状态
            }
        } else if("present_payment".equals(info.getSubBizType())) {
            if ("A07".equals(pbcPcsStat)) {   //终态
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat) || "A11".equals(pbcPcsStat)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            }else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);   //其余状态
            }
        } else if("note_cancle".equals(info.getSubBizType())) {
            if ("A03".equals(pbcPcsStat)) {   //终态
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            }else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);   //其余状态
            }
        }else if("note_signin".equals(info.getSubBizType())) {
            if ("B04".equals(pbcPcsStat) || "B05".equals(pbcPcsStat)) { //终态
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("B07".equals(pbcPcsStat) || "B08".equals(pbcPcsStat) || "B09".equals(pbcPcsStat)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            }else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);   //其余状态
            }
        }

        // Sub-business types outside the four branches leave the payment state untouched; the same
        // list object that came in is returned.
        return infos;
    }
}
