/*
 * Settles the payment state of a note register instruction from the bank's reply; only parserUtil
 * holds the logic. It checks the status element, then copies note status, circulation flag, sub
 * range and, when present, the bill package id onto the first record. It then sets one state on
 * every record in the request from pbcPcsStat alone. The stage is fixed to 1, so the state depends
 * on neither sub business type nor billStat.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable.register;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.util.NoteStatusUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CodelessQueryRegisterImpl extends CodeLessAbstractQueryNotePayableImpl {


    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * 返回研发人员名字
     */
    @Override
    public String getDeveloper() {
        return "hhm";
    }

    /**
     * 接口业务编号，用来在信息管理平台区分业务信息
     */
    @Override
    public String getBizCode() {
        return "DLFETSYN_REGISTER";
    }

    /**
     * 描述该接口业务所用做的事情 ，例如查询余额，下载交易明细，上传对账回单
     *
     * @return 描述信息
     */
    @Override
    public String getBizDesc() {
        return null;
    }


    @Override
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {
        // The request must hold at least one record; the first one receives every field copied
        // from the reply.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        String status = root.getChildTextTrim("status");
        // A non-success status marks only the first record UNKNOWN, using the status as its code,
        // and stops there.
        if (!"AAAAAAA".equals(status)) {
            EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.UNKNOWN, status, "");
            return infos;
        }
        String pbcPcsStat = root.getChildText("pbcPcsStat");//指令处理状态码
        String pbcPcsStatNm = root.getChildText("pbcPcsStatNm");//指令处理状态描述
        String fixBillPkgid = root.getChildTextTrim("fixBillPkgid");//票据包ID
        String fixSubBillRng = root.getChildTextTrim("fixSubBillRng");//子票区间
        String billStat = root.getChildTextTrim("billStat");//票据状态/托收状态
        String fixCrclFlag = root.getChildTextTrim("fixCrclFlag");//流通标志
        info.setNoteStatus(billStat);
        info.setCirStatus(fixCrclFlag);
        info.setSubRange(fixSubBillRng);
        // The bill number is replaced only by a non-empty package id, so an absent fixBillPkgid
        // keeps the number already on the record.
        if (StringUtils.isNotEmpty(fixBillPkgid)) {
            info.setBillNo(fixBillPkgid);
        }
        String stage = "1";//统一按照一期的逻辑处理
        if (StringUtils.isEmpty(stage)) {//根据自动承兑、自动收票标志推断阶段
            if ("0".equals(info.getAutoAccept()) && "0".equals(info.getAutoReceive())) {
                stage = "1";
            } else if ("1".equals(info.getAutoAccept()) && "0".equals(info.getAutoReceive())) {
                stage = "2";
            } else if ("1".equals(info.getAutoAccept()) && "1".equals(info.getAutoReceive())) {
                stage = "3";
            }
        }
        if ("1".equals(stage)) {//一期直接按报文状态
            // A11 or A03 gives SUCCESS and A04, A06 or A09 gives FAIL for all records; any other
            // code, or none, leaves them SUBMITED. Example: A05 gives SUBMITED, carrying A05 and
            // its description.
            if ("A11".equals(pbcPcsStat) || "A03".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);
            }
        } else {//其余阶段按票据状态处理
            NoteStatusUtils.parseOldNoteStatus(infos, stage);
        }
        return infos;
    }
}
