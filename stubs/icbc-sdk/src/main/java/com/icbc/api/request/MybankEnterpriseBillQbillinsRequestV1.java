// Stand-in for ICBC's SDK request class (qbillins), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

public class MybankEnterpriseBillQbillinsRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQbillinsResponseV1> {

    public MybankEnterpriseBillQbillinsRequestV1() {
        super(MybankEnterpriseBillQbillinsResponseV1.class);
    }

    public static class MybankEnterpriseBillQbillinsRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setQryfSeqno(String v) { put("qryfSeqno", v); }
        public void setQryTransCode(String v) { put("qryTransCode", v); }
    }
}
