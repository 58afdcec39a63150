// Stand-in for ICBC's SDK request class (aceptbill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillAceptbillResponseV1;

public class MybankEnterpriseBillAceptbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillAceptbillResponseV1> {

    public MybankEnterpriseBillAceptbillRequestV1() {
        super(MybankEnterpriseBillAceptbillResponseV1.class);
    }

    public static class MybankEnterpriseBillAceptbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
    }

    public static class MybankEnterpriseBillAceptbillRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setDrwrAcctNo(String v) { put("drwrAcctNo", v); }
    }
}
