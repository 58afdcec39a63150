// Stand-in for ICBC's SDK response class (revobill), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillRevobillResponseV1 extends IcbcResponse {

    private String result;
    private String batSerialNoOut;
    public String getResult() { return result; }
    public String getBatSerialNoOut() { return batSerialNoOut; }
}
