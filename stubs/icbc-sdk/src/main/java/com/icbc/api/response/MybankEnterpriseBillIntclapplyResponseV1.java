// Stand-in for ICBC's SDK response class (intclapply), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

import java.util.ArrayList;
import java.util.List;

public class MybankEnterpriseBillIntclapplyResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseBillIntclapplyResponseRdV1> rd = new ArrayList<>();
    public List<MybankEnterpriseBillIntclapplyResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseBillIntclapplyResponseRdV1 {
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        private String dscntInterest;
        private String failMsg;
        public String getPackNo() { return packNo; }
        public String getRangeBgn() { return rangeBgn; }
        public String getRangeEnd() { return rangeEnd; }
        public String getDscntInterest() { return dscntInterest; }
        public String getFailMsg() { return failMsg; }
    }
}
