// Stand-in for ICBC's SDK request class (sigcmtbill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillSigcmtbillResponseV1;

public class MybankEnterpriseBillSigcmtbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillSigcmtbillResponseV1> {

    public MybankEnterpriseBillSigcmtbillRequestV1() {
        super(MybankEnterpriseBillSigcmtbillResponseV1.class);
    }

    public static class MybankEnterpriseBillSigcmtbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setSignOper(String v) { put("signOper", v); }
    }

    public static class MybankEnterpriseBillSigcmtbillRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setSignAcctNo(String v) { put("signAcctNo", v); }
        public void setBusiType(String v) { put("busiType", v); }
        public void setSignResult(String v) { put("signResult", v); }
        public void setReason(String v) { put("reason", v); }
    }
}
