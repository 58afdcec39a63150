// Stand-in for CZB's (浙商银行) open-API SDK, which no registry serves: the application's settings, written from
// 011_opa's SdkInit. The certificates are kept but nothing is signed with them.
package com.czb.sap.sdk.config;

public class EntAppConfig {
    private String openid;
    private String appid;
    private String appkey;
    private String baseurl;
    private String fileurl;
    private byte[] cfcafile;
    private String cfcapwd;
    private byte[] cerfile;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public void setCfcafile(byte[] cfcafile) {
        this.cfcafile = cfcafile;
    }

    public void setCfcapwd(String cfcapwd) {
        this.cfcapwd = cfcapwd;
    }

    public void setCerfile(byte[] cerfile) {
        this.cerfile = cerfile;
    }
}
