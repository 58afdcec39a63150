// Stand-in for ICBC's SDK request class (qstockbill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQstockbillResponseV1;

public class MybankEnterpriseBillQstockbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQstockbillResponseV1> {

    public MybankEnterpriseBillQstockbillRequestV1() {
        super(MybankEnterpriseBillQstockbillResponseV1.class);
    }

    public static class MybankEnterpriseBillQstockbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setNextTag(String v) { put("nextTag", v); }
        public void setDueDateBgn(String v) { put("dueDateBgn", v); }
        public void setDueDateEnd(String v) { put("dueDateEnd", v); }
        public void setCdTp(String v) { put("cdTp", v); }
    }
}
