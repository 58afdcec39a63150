// Stand-in for ICBC's SDK response class (adstbill), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillAdstbillResponseV1 extends IcbcResponse {

    private String result;
    private String batSerialNo;
    public String getResult() { return result; }
    public String getBatSerialNo() { return batSerialNo; }
}
