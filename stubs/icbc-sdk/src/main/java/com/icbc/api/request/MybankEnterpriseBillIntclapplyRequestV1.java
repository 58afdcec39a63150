// Stand-in for ICBC's SDK request class (intclapply), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillIntclapplyResponseV1;

public class MybankEnterpriseBillIntclapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillIntclapplyResponseV1> {

    public MybankEnterpriseBillIntclapplyRequestV1() {
        super(MybankEnterpriseBillIntclapplyResponseV1.class);
    }

    public static class MybankEnterpriseBillIntclapplyRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
    }

    public static class MybankEnterpriseBillIntclapplyRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setDscntRate(String v) { put("dscntRate", v); }
        public void setCdAmt(String v) { put("cdAmt", v); }
    }
}
