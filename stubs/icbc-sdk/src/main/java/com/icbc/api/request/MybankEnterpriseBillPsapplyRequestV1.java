// Stand-in for ICBC's SDK request class (psapply), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillPsapplyResponseV1;

public class MybankEnterpriseBillPsapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillPsapplyResponseV1> {

    public MybankEnterpriseBillPsapplyRequestV1() {
        super(MybankEnterpriseBillPsapplyResponseV1.class);
    }

    public static class MybankEnterpriseBillPsapplyRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
    }

    public static class MybankEnterpriseBillPsapplyRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setHolderAcctNo(String v) { put("holderAcctNo", v); }
    }
}
