// Stand-in for ICBC's SDK request class (pldeapply), written from the calls of 010_service: the setters they call.
package com.icbc.api.request;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseBillPldeapplyResponseV1;

public class MybankEnterpriseBillPldeapplyRequestV1 extends AbstractIcbcRequest<MybankEnterpriseBillPldeapplyResponseV1> {

    public MybankEnterpriseBillPldeapplyRequestV1() {
        super(MybankEnterpriseBillPldeapplyResponseV1.class);
    }

    public static class MybankEnterpriseBillPldeapplyRequestBizV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setBatPackName(String v) { put("batPackName", v); }
    }

    public static class MybankEnterpriseBillPldeapplyRequestRdV1 extends BizContent {
        private static final long serialVersionUID = 1L;
        public void setPledgorAcctId(String v) { put("pledgorAcctId", v); }
        public void setPledgeeRoleCode(String v) { put("pledgeeRoleCode", v); }
        public void setPledgeeAcctsvcr(String v) { put("pledgeeAcctsvcr", v); }
        public void setPledgeeIsIcbc(String v) { put("pledgeeIsIcbc", v); }
        public void setPledgeeIsChain(String v) { put("pledgeeIsChain", v); }
        public void setPledgeeDistTp(String v) { put("pledgeeDistTp", v); }
        public void setPledgeeAcctId(String v) { put("pledgeeAcctId", v); }
        public void setPledgeeAcctName(String v) { put("pledgeeAcctName", v); }
        public void setIsAutoSign(String v) { put("isAutoSign", v); }
        public void setPledgorRemark(String v) { put("pledgorRemark", v); }
        public void setPledgeAmt(long v) { put("pledgeAmt", v); }
        public void setPledgeeBranch(String v) { put("pledgeeBranch", v); }
    }
}
