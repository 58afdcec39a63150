// Stand-in for CZB's (浙商银行) open-API SDK, which no registry serves: the open API's answer (result code, its
// description and the body), written from 011_opa's parsers, which read it back as JSON.
package com.czb.sap.sdk.inf;

import com.alibaba.fastjson.JSONObject;

public class ApiRspData {
    private String resultcode;
    private String resultdesc;
    private JSONObject body;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getResultdesc() {
        return resultdesc;
    }

    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }
}
