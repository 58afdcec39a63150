// Stand-in for ICBC's SDK response class (qstockbill), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

import java.util.ArrayList;
import java.util.List;

public class MybankEnterpriseBillQstockbillResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseBillQstockbillResponseRdV1> rd = new ArrayList<>();
    private String nextTag;
    public List<MybankEnterpriseBillQstockbillResponseRdV1> getRd() { return rd; }
    public String getNextTag() { return nextTag; }

    public static class MybankEnterpriseBillQstockbillResponseRdV1 {
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        public String getPackNo() { return packNo; }
        public String getRangeBgn() { return rangeBgn; }
        public String getRangeEnd() { return rangeEnd; }
    }
}
