// Stand-in for ICBC's SDK request class (dsctbilapp), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillDsctbilappResponseV1;

import java.util.List;

public class MybankEnterpriseBillDsctbilappRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillDsctbilappResponseV1> {

    public MybankEnterpriseBillDsctbilappRequestV1() {
        super(MybankEnterpriseBillDsctbilappResponseV1.class);
    }

    /**
     * Setters store values in the map under their JSON names, so the keys serialize in call order;
     * the SDK's biz classes, including the rd row and the ticket entry, hold these values as
     * fields instead.
     */
    public static class MybankEnterpriseBillDsctbilappRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setIfDscntIcbc(String v) { put("ifDscntIcbc", v); }
        public void setEtyAccType(String v) { put("etyAccType", v); }
        public void setEtyAccId(String v) { put("etyAccId", v); }
        public void setEtyAccName(String v) { put("etyAccName", v); }
        public void setDscntBkAcc(String v) { put("dscntBkAcc", v); }
        public void setDscntBkBakno(String v) { put("dscntBkBakno", v); }
        public void setIfTransAllow(String v) { put("ifTransAllow", v); }
        public void setDscntType(String v) { put("dscntType", v); }
        public void setLoanUsage(String v) { put("loanUsage", v); }
        public void setLiquidMethod(String v) { put("liquidMethod", v); }
        public void setIfPack(String v) { put("ifPack", v); }
        public void setInterestType(String v) { put("interestType", v); }
        public void setTicketList(List<TicketInfo> v) { put("ticketList", v); }
    }

    public static class MybankEnterpriseBillDsctbilappRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setTradeRate(String v) { put("tradeRate", v); }
        public void setDscntAmt(long v) { put("dscntAmt", v); }
    }

    public static class TicketInfo extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setInvcType(String v) { put("invcType", v); }
        public void setInvcNo(String v) { put("invcNo", v); }
        public void setInvcCode(String v) { put("invcCode", v); }
        public void setInvcAmt(long v) { put("invcAmt", v); }
        public void setInvcDate(String v) { put("invcDate", v); }
        public void setInvcChkNo(String v) { put("invcChkNo", v); }
    }
}
