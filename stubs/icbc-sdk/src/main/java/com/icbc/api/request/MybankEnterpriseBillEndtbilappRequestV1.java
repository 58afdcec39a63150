// Stand-in for ICBC's SDK request class (endtbilapp), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillEndtbilappResponseV1;

public class MybankEnterpriseBillEndtbilappRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillEndtbilappResponseV1> {

    public MybankEnterpriseBillEndtbilappRequestV1() {
        super(MybankEnterpriseBillEndtbilappResponseV1.class);
    }

    public static class MybankEnterpriseBillEndtbilappRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setApplyType(String v) { put("applyType", v); }
    }

    public static class MybankEnterpriseBillEndtbilappRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setEndrsrAcctId(String v) { put("endrsrAcctId", v); }
        public void setEndrseeIsIcbc(String v) { put("endrseeIsIcbc", v); }
        public void setEndrseeAcctId(String v) { put("endrseeAcctId", v); }
        public void setEndrseeName(String v) { put("endrseeName", v); }
        public void setPayRemark(String v) { put("payRemark", v); }
        public void setEndrseeAcctSvcr(String v) { put("endrseeAcctSvcr", v); }
        public void setTransAmount(long v) { put("transAmount", v); }
    }
}
