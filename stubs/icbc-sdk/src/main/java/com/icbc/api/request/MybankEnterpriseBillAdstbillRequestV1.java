// Stand-in for ICBC's SDK request class (adstbill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillAdstbillResponseV1;

public class MybankEnterpriseBillAdstbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillAdstbillResponseV1> {

    public MybankEnterpriseBillAdstbillRequestV1() {
        super(MybankEnterpriseBillAdstbillResponseV1.class);
    }

    public static class MybankEnterpriseBillAdstbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
    }

    public static class MybankEnterpriseBillAdstbillRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setDrwrAcctId(String v) { put("drwrAcctId", v); }
    }
}
