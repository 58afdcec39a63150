// Stand-in for the gateway's codeless engine: a code, message and mapped result read from an answer,
// written from its callers in this project.
package kd.ebg.egf.common.codeless.PackerUtil;

public class ResponseCode {

    private String code;
    private String msg;
    private String result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** SUCCESS, FAIL, UNKNOWN, SUBMITED, REFUSE or "" (see ParseUtil.getResult). */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
