// Stand-in for ICBC's SDK request class (qbasicbill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQbasicbillResponseV1;

public class MybankEnterpriseBillQbasicbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQbasicbillResponseV1> {

    public MybankEnterpriseBillQbasicbillRequestV1() {
        super(MybankEnterpriseBillQbasicbillResponseV1.class);
    }

    public static class MybankEnterpriseBillQbasicbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
    }

    public static class MybankEnterpriseBillQbasicbillRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setAcctNo(String v) { put("acctNo", v); }
    }
}
