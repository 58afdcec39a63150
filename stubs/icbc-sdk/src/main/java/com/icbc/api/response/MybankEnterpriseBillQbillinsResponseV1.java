// Stand-in for ICBC's SDK response class (qbillins), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

import java.util.ArrayList;
import java.util.List;

public class MybankEnterpriseBillQbillinsResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseBillQbillinsResponseRdV1> rd = new ArrayList<>();
    public List<MybankEnterpriseBillQbillinsResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseBillQbillinsResponseRdV1 {
        private String instrResult;
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        private Long rangeAmt;
        private String bankRem;
        public String getInstrResult() { return instrResult; }
        public String getPackNo() { return packNo; }
        public String getRangeBgn() { return rangeBgn; }
        public String getRangeEnd() { return rangeEnd; }
        public Long getRangeAmt() { return rangeAmt; }
        public String getBankRem() { return bankRem; }
    }
}
