/*
 * Assembles request messages. packRequest builds the Transaction root with header and body and
 * returns the inner request element; callers add business fields to it, packSubmit adding the
 * submit fields and addDraft one BkPjxx_GRP per note. toMessage climbs from request two parents up
 * and serializes the whole Transaction. The common request fields come from bank parameters, so
 * they are the same for every transaction of one connection.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.CcbCcipMetaDataImpl;

import org.jdom2.Element;

/**
 * 建行报文体 Transaction_Body/request 的公共部分: 客户编号、集团编号、主合约号、现金客户树, 及本行票据明细
 */
public class PackerUtil {

    /**
     * @param seqNo     客户方流水号
     * @param remark    备注
     * @param signFlag  数字签名标志(0 不签名)
     * @param recInPage 每页记录数
     */
    public static Element packComEntity(String seqNo, String remark, String signFlag, String recInPage) {
        Element request = new Element("request");
        JDomExtUtils.addChildCDData(request, "Cst_ID", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.cstid));
        JDomExtUtils.addChildCDData(request, "Grp_ID", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.grpid));
        JDomExtUtils.addChildCDData(request, "Prim_AR_No", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.primarno));
        JDomExtUtils.addChildCDData(request, "CCst_Tr_ID", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.ccsttrid));
        JDomExtUtils.addChildCDData(request, "CCst_Tr_Nd_ID", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.ccsttrnddid));
        JDomExtUtils.addChildCDData(request, "Cst_Txn_SN", seqNo);
        JDomExtUtils.addChildCDData(request, "Rmrk", remark);
        JDomExtUtils.addChildCDData(request, "Dgt_Sgn_Ind", signFlag);
        JDomExtUtils.addChildCDData(request, "Rec_In_Page", recInPage);
        return request;
    }

    /**
     * 整个请求报文 Transaction(报文头 + 报文体), 返回报文体里的 request 供填写业务字段
     */
    public static Element packRequest(String txCode, String pageTag) {
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header is added after Transaction_Body, so the body comes first in the output;
        // Sequence.genSequence is called once for the trace id and again for Cst_Txn_SN.
        root.addContent(CommonPacker.packCommonHeader(txCode, Sequence.genSequence(), "", pageTag));
        // Signature flag 0 (unsigned) and 200 records per page are fixed for every request; the
        // returned element is the new request child, not the root.
        return JDomExtUtils.addChild(body, packComEntity(Sequence.genSequence(), "", "0", "200"));
    }

    /** 提交类交易的请求: 票据种类、申请人账号、笔数, 之后每张票据一个 BkPjxx_GRP */
    public static Element packSubmit(String txCode, String pageTag, String draftType, String account, int count) {
        Element request = packRequest(txCode, pageTag);
        JDomExtUtils.addChildCDData(request, "ExgBill_Plc_Bl_CtCd", draftType);
        JDomExtUtils.addChildCDData(request, "Aply_Psn_AccNo", account);
        // The caller's note count, written as a decimal string.
        JDomExtUtils.addChildCDData(request, "Txn_Tdnum", String.valueOf(count));
        return request;
    }

    public static String toMessage(Element request) {
        // Works only on an element made by packRequest: request, then Transaction_Body, then
        // Transaction is serialized in the request charset.
        return JDomExtUtils.root2String(request.getParentElement().getParentElement(), RequestContextUtils.getCharset());
    }

    /**
     * 一张票据(子票区间)的明细 BkPjxx_GRP; 不分包的票据子票区间送 0
     */
    public static Element addDraft(Element request, String txnSn, String billNo, String grdBag, String startNo, String endNo,
                                   BigDecimal amount) {
        Element group = JDomExtUtils.addChild(request, "BkPjxx_GRP");
        JDomExtUtils.addChildCDData(group, "Txn_SN", txnSn);
        JDomExtUtils.addChildCDData(group, "Bill_No", billNo);
        // An empty grdBag means the note is not split into sub-ranges, so start and end are sent
        // as 0 and the passed numbers are ignored.
        boolean whole = StringUtils.isEmpty(grdBag);
        JDomExtUtils.addChildCDData(group, "SbBll_Rng_Strt_SN", whole ? "0" : startNo);
        JDomExtUtils.addChildCDData(group, "SbBll_Rng_End_SN", whole ? "0" : endNo);
        // toPlainString avoids exponent form, so 1E+3 is sent as 1000; a null amount is sent as
        // empty CDATA.
        JDomExtUtils.addChildCDData(group, "TxnAmt", amount == null ? "" : amount.toPlainString());
        return group;
    }

    /**
     * 业务类型(02 提示承兑, 03 提示收票, 10 背书, 18 质押, 19 质押解除, 20 提示付款)对应的银行应答类型代码 Bl_Ansr_TpCd
     */
    public static String answerType(String operationCode) {
        // Pairs of operation code and answer type: an even index holds the code and the next index
        // its answer type; e.g. 18 is found at index 6 and 0012 is returned.
        String[] codes = {"02", "0001", "03", "0002", "10", "0003", "18", "0012", "19", "0013", "20", "0014"};
        for (int i = 0; i < codes.length; i += 2) {
            if (codes[i].equals(operationCode)) {
                return codes[i + 1];
            }
        }
        // Any other code, null included, ends the loop without a match and is rejected.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持的业务类型：%s。", "PackerUtil_0",
                "ebg-note-banks-ccb-ccip"), operationCode));
    }
}
