// Stand-in for ICBC's SDK request class (biapply), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillBiapplyResponseV1;

public class MybankEnterpriseBillBiapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillBiapplyResponseV1> {

    public MybankEnterpriseBillBiapplyRequestV1() {
        super(MybankEnterpriseBillBiapplyResponseV1.class);
    }

    /**
     * Setters store values in this map under their JSON names, so the keys serialize in call
     * order; the SDK's biz classes hold these values as fields instead.
     */
    public static class MybankEnterpriseBillBiapplyRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setDrawDate(String v) { put("drawDate", v); }
        public void setDrawType(String v) { put("drawType", v); }
        public void setAcceptType(String v) { put("acceptType", v); }
        public void setAcceptName(String v) { put("acceptName", v); }
        public void setAcceptBankNo(String v) { put("acceptBankNo", v); }
        public void setAutoAcceptFlag(String v) { put("autoAcceptFlag", v); }
        public void setAutoFlag(String v) { put("autoFlag", v); }
        public void setAutoReleaseFlag(String v) { put("autoReleaseFlag", v); }
    }

    public static class MybankEnterpriseBillBiapplyRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setPayeeAcctNo(String v) { put("payeeAcctNo", v); }
        public void setPayeeIcbcFlag(String v) { put("payeeIcbcFlag", v); }
        public void setPayeeAcctName(String v) { put("payeeAcctName", v); }
        public void setPayeeBankCode(String v) { put("payeeBankCode", v); }
        public void setBillAmount(long v) { put("billAmount", v); }
        public void setBillSplitFlag(String v) { put("billSplitFlag", v); }
    }
}
