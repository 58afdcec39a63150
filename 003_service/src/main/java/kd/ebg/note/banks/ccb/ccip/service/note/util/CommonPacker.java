/*
 * Builds the Transaction_Header that packRequest puts into every request: transaction code and
 * trace id from the caller, date and time, the customer number and staff id read from bank
 * parameters, and the page to fetch.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.ccip.service.CcbCcipMetaDataImpl;

import org.jdom2.Element;

/**
 * 建行报文头 Transaction_Header: 交易码、流水号、交易日期时间、电子银行合约号、操作员、页码
 */
public class CommonPacker {

    /**
     * Uses today's date and page 1.
     */
    public static Element packCommonHeader(String txCode, String seqNo) {
        return packCommonHeader(txCode, seqNo, "", "1");
    }

    /**
     * @param txnDate  交易日期(yyyyMMdd), 为空时取当天
     * @param pageJump 查询的页码, 为空时为第1页
     */
    public static Element packCommonHeader(String txCode, String seqNo, String txnDate, String pageJump) {
        // One Date feeds both TXN_DT and TXN_TM, so a defaulted date and the time come from the
        // same instant.
        Date now = new Date();
        Element header = new Element("Transaction_Header");
        JDomExtUtils.addChild(header, "SYS_TX_CODE", txCode);
        JDomExtUtils.addChild(header, "SYS_EVT_TRACE_ID", seqNo);
        JDomExtUtils.addChild(header, "TXN_DT", StringUtils.isEmpty(txnDate) ? DateTimeUtils.format(now, "yyyyMMdd") : txnDate);
        JDomExtUtils.addChild(header, "TXN_TM", DateTimeUtils.format(now, "HHmmss"));
        JDomExtUtils.addChild(header, "CHNL_CUST_NO", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.custid));
        JDomExtUtils.addChild(header, "TXN_STFF_ID", RequestContextUtils.getBankParameterValue(CcbCcipMetaDataImpl.cusopr));
        // An empty page number falls back to 1, the same as the short overload.
        JDomExtUtils.addChild(header, "PAGE_JUMP", StringUtils.isEmpty(pageJump) ? "1" : pageJump);
        return header;
    }
}
