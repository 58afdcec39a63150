/*
 * Used by this bank's note services to build request headers, serialize them in the request
 * charset, and turn a response into field updates plus a payment state. answer decides the state.
 * In submit mode it reads only the transaction status. In sync mode a success status leads on to
 * the processing-status code, which is checked against the DONE and FAILED lists. parsePayable and
 * parseReceivable copy the same response fields onto each info. They then set one state, code and
 * message on the whole list.
 */
package kd.ebg.note.banks.citic.dc.service.note.util;

import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.CiticMetaDataImpl;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 中信银企直联报文(XML, 根节点 stream)的组装与解析:
 * 请求带交易代码 action、用户号 userName、客户流水号 clientID; 响应带交易状态 status(AAAAAAA 成功)和 returnMsg,
 * 票据包号 fixBillPkgid、票据状态 billStat、流通标志 fixCrclFlag、银行业务编号 bizNo, 同步交易另带指令处理状态 pbcPcsStat.
 */
public class CITIC_DC_Packer {

    public static final String SUCCESS = "AAAAAAA";

    /** 指令处理状态: A03 撤回成功, A05 对方已签收, A07 已结清, A11 处理成功, B04 签收成功, B05 驳回成功 */
    private static final List<String> DONE = Arrays.asList("A03", "A05", "A07", "A11", "B04", "B05");

    /** 指令处理状态: A04 对方已拒签, A06 处理失败, A09 已撤回, B07/B08/B09 签收失败; 其余(如 A02 待对方签收)处理中 */
    private static final List<String> FAILED = Arrays.asList("A04", "A06", "A09", "B07", "B08", "B09");

    /**
     * Children are added in the order action, userName, clientID, and callers append business
     * fields after them. The user name comes from the bank parameters of the current request
     * context.
     */
    public static Element head(String action, String clientID) {
        Element root = new Element("stream");
        JDomUtils.addChild(root, "action", action); // 交易代码
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue(CiticMetaDataImpl.USERNAME)); // 用户号
        JDomUtils.addChild(root, "clientID", clientID); // 客户流水号
        return root;
    }

    public static String toXml(Element root) {
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /** 银行应答 */
    private static final class Answer {
        private PaymentState state;
        private String code;
        private String msg;
        private Element root;
    }

    /**
     * 提交: AAAAAAA 为银行已受理(已提交, 待同步), ED 开头为银行拒绝的交易(失败), 其余结果未知;
     * 同步: 非 AAAAAAA 时结果未知, 否则按指令处理状态定终态.
     */
    private static Answer answer(String responseStr, boolean sync) {
        Answer answer = new Answer();
        answer.root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // code and msg first hold the transaction status and message. Only in a successful sync
        // are they replaced by the processing status and its name.
        answer.code = answer.root.getChildTextTrim("status");
        answer.msg = answer.root.getChildTextTrim("returnMsg");
        if (!SUCCESS.equals(answer.code)) {
            // A code starting with ED gives FAIL only on submit. The same code in sync mode gives
            // UNKNOWN, and so does a missing status in either mode.
            boolean refused = !sync && answer.code != null && answer.code.startsWith("ED");
            answer.state = refused ? PaymentState.FAIL : PaymentState.UNKNOWN;
        } else if (!sync) {
            answer.state = PaymentState.SUBMITED;
        } else {
            answer.code = answer.root.getChildTextTrim("pbcPcsStat");
            answer.msg = answer.root.getChildTextTrim("pbcPcsStatNm");
            // A code in neither list stays SUBMITED. This includes null when pbcPcsStat is absent,
            // because contains(null) is false for these lists.
            answer.state = DONE.contains(answer.code) ? PaymentState.SUCCESS
                    : FAILED.contains(answer.code) ? PaymentState.FAIL : PaymentState.SUBMITED;
        }
        return answer;
    }

    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> infos, String responseStr, boolean sync) {
        Answer answer = answer(responseStr, sync);
        Element root = answer.root;
        for (NotePayableInfo info : infos) {
            // The check reads the one response root for each info, so several infos get identical
            // values. Without fixBillPkgid nothing is copied, but the state below is still set.
            if (root.getChild("fixBillPkgid") != null) {
                // Only the payable side overwrites billNo from the response.
                info.setBillNo(root.getChildTextTrim("fixBillPkgid"));
                info.setNoteStatus(root.getChildTextTrim("billStat"));
                info.setCirStatus(root.getChildTextTrim("fixCrclFlag"));
                info.setRspserialno(root.getChildTextTrim("bizNo"));
            }
        }
        EBGNotePayableUtils.setPaymentState(infos, answer.state, answer.code, answer.msg);
        return infos;
    }

    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> infos, String responseStr, boolean sync) {
        Answer answer = answer(responseStr, sync);
        Element root = answer.root;
        for (NoteReceivableInfo info : infos) {
            // Unlike the payable side, billNo is left as the caller set it.
            if (root.getChild("fixBillPkgid") != null) {
                info.setNoteStatus(root.getChildTextTrim("billStat"));
                info.setCirStatus(root.getChildTextTrim("fixCrclFlag"));
                info.setRspserialno(root.getChildTextTrim("bizNo"));
            }
        }
        EBGNoteReceivableUtils.setPaymentState(infos, answer.state, answer.code, answer.msg);
        return infos;
    }
}
