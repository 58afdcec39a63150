// Stand-in for ICBC's SDK request class (colbiapply), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillColbiapplyResponseV1;

public class MybankEnterpriseBillColbiapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillColbiapplyResponseV1> {

    public MybankEnterpriseBillColbiapplyRequestV1() {
        super(MybankEnterpriseBillColbiapplyResponseV1.class);
    }

    public static class MybankEnterpriseBillColbiapplyRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
    }

    public static class MybankEnterpriseBillColbiapplyRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setRangeAmt(long v) { put("rangeAmt", v); }
    }
}
