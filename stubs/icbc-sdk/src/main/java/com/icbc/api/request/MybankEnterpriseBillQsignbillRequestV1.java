// Stand-in for ICBC's SDK request class of the query of drafts awaiting the account's sign (qsignbill), written from
// NoteDetailImpl of 010_service (its own interface is not in the first commit; it pages like qstockbill).
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillQsignbillResponseV1;

public class MybankEnterpriseBillQsignbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillQsignbillResponseV1> {

    public MybankEnterpriseBillQsignbillRequestV1() {
        super(MybankEnterpriseBillQsignbillResponseV1.class);
    }

    public static class MybankEnterpriseBillQsignbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setBusiType(String v) { put("busiType", v); }
        public void setNextTag(String v) { put("nextTag", v); }
        public void setCdTp(String v) { put("cdTp", v); }
    }
}
