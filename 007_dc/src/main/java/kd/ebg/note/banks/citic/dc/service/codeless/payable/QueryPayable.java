/*
 * Works out the payment state of a note payable instruction from the bank's reply. Packing and
 * parsing are both marked automatic, so pack and parse return null and parserUtil does the work.
 * It reads status, pbcPcsStat, billStat and related elements, copies note status, circulation flag
 * and sub range onto the first record, then sets one state on every record in the request, chosen
 * by the first record's sub business type. Success, failure and still-submitted come from fixed
 * code sets, with A05 settled by billStat for accept and receive.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.payable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 应付查询
 */
public class QueryPayable extends AbstractQueryNotePayableImpl {

    /**
     * 打包，报文由框架自动生成，此处不做处理
     *
     * @param bankNotePayableRequest 银企直联请求中间类
     * @param requestStr             请求报文
     * @return null
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String requestStr) {
        return null;
    }

    /**
     * 解析，由框架自动解析，此处不做处理
     *
     * @param bankNotePayableRequest 银企直联请求中间类
     * @param rspStr                 响应报文
     * @return null
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        return null;
    }

    /**
     * 返回银行接口对于查询笔数的限制
     */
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
        return "DLFETSYN";
    }

    /**
     * 描述该接口业务所用做的事情 ，例如查询余额，下载交易明细，上传对账回单
     *
     * @return 描述信息
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付同步", "QueryPayable_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    /**
     * 是否匹配接口参数。通过应付信息自行判定是否匹配该接口的调用。
     *
     * @param notePayableInfo 应付信息
     * @return 是否匹配
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public String getStructIdPacker() {
        return "DLFETSYN";
    }

    /**
     * The request must carry at least one NotePayableInfo, since the first record is read without
     * a check; its sub business type decides the mapping for the whole list.
     */
    @Override
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        String status = root.getChildTextTrim("status");
        // When status is not the success code, only the first record is set to UNKNOWN, with the
        // status itself as the code and an empty message, and no other element is read.
        if (!"AAAAAAA".equals(status)) {
            EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.UNKNOWN, status, "");
            return infos;
        }
        // pbcPcsStat and its description are read untrimmed, so the comparisons below match only
        // the exact text.
        String pbcPcsStat = root.getChildText("pbcPcsStat");//指令处理状态码
        String pbcPcsStatNm = root.getChildText("pbcPcsStatNm");//指令处理状态描述
        String fixBillPkgid = root.getChildTextTrim("fixBillPkgid");//票据包ID
        String fixSubBillRng = root.getChildTextTrim("fixSubBillRng");//子票区间
        String billStat = root.getChildTextTrim("billStat");//票据状态/托收状态
        String fixCrclFlag = root.getChildTextTrim("fixCrclFlag");//流通标志
        // These three fields are written to the first record only, whatever the sub business type.
        info.setNoteStatus(billStat);
        info.setCirStatus(fixCrclFlag);
        info.setSubRange(fixSubBillRng);
        if ("remit_accept".equals(info.getSubBizType())) {
            // For accept, A05 alone is not enough: SUCCESS also needs billStat CS02. Example: A05
            // with billStat CS01 gives SUBMITED, carrying A05 and its description.
            if ("A05".equals(pbcPcsStat)) {
                if ("CS02".equals(billStat)) {
                    // This success path passes an empty message instead of pbcPcsStatNm.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, "");

                } else {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);
                }
            } else if ("A11".equals(pbcPcsStat) || "A03".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            } else {
                // Any code outside the listed ones, including a missing pbcPcsStat, leaves the
                // records SUBMITED.
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);
            }
        } else if ("remit_receive".equals(info.getSubBizType())) {
            // Receive mirrors accept, except that A05 needs billStat CS03 for SUCCESS and this
            // success passes pbcPcsStatNm.
            if ("A05".equals(pbcPcsStat)) {
                if ("CS03".equals(billStat)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
                } else {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);
                }
            } else if ("A11".equals(pbcPcsStat) || "A03".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);
            }
        } else if ("remit_revocation".equals(info.getSubBizType()) || "remit_cancle".equals(info.getSubBizType())) {
            if ("A11".equals(pbcPcsStat) || "A03".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, pbcPcsStat, pbcPcsStatNm);
            } else if ("A04".equals(pbcPcsStat) || "A06".equals(pbcPcsStat) || "A09".equals(pbcPcsStat)) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, pbcPcsStat, pbcPcsStatNm);
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, pbcPcsStat, pbcPcsStatNm);
            }
        }
        // A sub business type outside these four sets no payment state; the records come back with
        // only the copied fields changed.
        return infos;
    }
}
