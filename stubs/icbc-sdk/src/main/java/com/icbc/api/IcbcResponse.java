// Stand-in for ICBC's open-platform SDK (com.icbc.api), written from the calls of 010_service:
// every answer's return code (0 = success) and message.
package com.icbc.api;

public class IcbcResponse {

    private int returnCode;
    private String returnMsg;

    public boolean isSuccess() { return returnCode == 0; }
    public int getReturnCode() { return returnCode; }
    public String getReturnMsg() { return returnMsg; }
}
