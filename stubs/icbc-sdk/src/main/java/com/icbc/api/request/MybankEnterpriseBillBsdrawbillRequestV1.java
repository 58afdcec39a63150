// Stand-in for ICBC's SDK request class (bsdrawbill), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillBsdrawbillResponseV1;

public class MybankEnterpriseBillBsdrawbillRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillBsdrawbillResponseV1> {

    public MybankEnterpriseBillBsdrawbillRequestV1() {
        super(MybankEnterpriseBillBsdrawbillResponseV1.class);
    }

    public static class MybankEnterpriseBillBsdrawbillRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setDrawDate(String v) { put("drawDate", v); }
        public void setAcceptType(String v) { put("acceptType", v); }
        public void setAutoAcceptFlag(String v) { put("autoAcceptFlag", v); }
        public void setAcceptAcctNo(String v) { put("acceptAcctNo", v); }
        public void setAcceptName(String v) { put("acceptName", v); }
        public void setAcceptSvcr(String v) { put("acceptSvcr", v); }
        public void setAcceptIsIcbc(String v) { put("acceptIsIcbc", v); }
        public void setApplyAcceptFlag(String v) { put("applyAcceptFlag", v); }
        public void setRspAcceptSucFlag(String v) { put("rspAcceptSucFlag", v); }
        public void setGuarntFlag(String v) { put("guarntFlag", v); }
    }

    /**
     * Each setter puts its value in the map under its JSON name, and the keys serialize in call
     * order; the SDK's row classes keep these values as fields instead.
     */
    public static class MybankEnterpriseBillBsdrawbillRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setPayeeAcctNo(String v) { put("payeeAcctNo", v); }
        public void setPayeeIsIcbc(String v) { put("payeeIsIcbc", v); }
        public void setPayeeName(String v) { put("payeeName", v); }
        public void setPayeeSvcr(String v) { put("payeeSvcr", v); }
        public void setBillAmount(long v) { put("billAmount", v); }
        public void setBillDueDate(String v) { put("billDueDate", v); }
        public void setBillSplitFlag(String v) { put("billSplitFlag", v); }
    }
}
