// Stand-in for ICBC's SDK request class (revobill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillRevobillResponseV1;

public class MybankEnterpriseBillRevobillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillRevobillResponseV1> {

    public MybankEnterpriseBillRevobillRequestV1() {
        super(MybankEnterpriseBillRevobillResponseV1.class);
    }

    public static class MybankEnterpriseBillRevobillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setBatFlag(String v) { put("batFlag", v); }
    }

    public static class MybankEnterpriseBillRevobillRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setBusinessType(String v) { put("businessType", v); }
    }
}
