// Stand-in for CZB's (浙商银行) open-API SDK, which no registry serves: a request's header (message type, trace
// number, session token), written from 011_opa's callers.
package com.czb.sap.sdk.inf;

public class ApiHeader {
    private String msgtype;
    private String traceno;
    private String token;

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
