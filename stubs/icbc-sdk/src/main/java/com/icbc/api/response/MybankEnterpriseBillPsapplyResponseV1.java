// Stand-in for ICBC's SDK response class (psapply), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseBillPsapplyResponseV1 extends IcbcResponse {

    private String batSerialNo;
    public String getBatSerialNo() { return batSerialNo; }
}
