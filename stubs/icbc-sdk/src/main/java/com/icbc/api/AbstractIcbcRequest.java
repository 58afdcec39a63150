// Stand-in for ICBC's open-platform SDK (com.icbc.api), written from the calls of 010_service:
// a request is its service URL, its biz content and the type of its response.
package com.icbc.api;

public abstract class AbstractIcbcRequest<T extends IcbcResponse> {

    private final Class<T> responseType;
    private String serviceUrl;
    private BizContent bizContent;

    protected AbstractIcbcRequest(Class<T> responseType) {
        this.responseType = responseType;
    }

    public String getServiceUrl() { return serviceUrl; }
    public void setServiceUrl(String serviceUrl) { this.serviceUrl = serviceUrl; }
    public BizContent getBizContent() { return bizContent; }
    public void setBizContent(BizContent bizContent) { this.bizContent = bizContent; }

    Class<T> responseType() {
        return responseType;
    }
}
