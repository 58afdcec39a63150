/*
 * Holds one reply from either layer: status, response code, message and the carried message text.
 * The status is tested against 00 and 01 only, so any other value, such as 02 or null, is neither
 * success nor failure, and callers treat it as uncertain.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

/**
 * 建行应答: 金蝶前置机的转发结果(内含银行报文), 或银行报文头里的交易状态
 */
public class CCBHCBankResponse {

    /** 银行交易状态: 00 成功, 01 失败, 其他(02)结果不确定 */
    public static final String STATUS_SUCCESS = "00";
    public static final String STATUS_FAIL = "01";

    private String status;
    private String responseCode;
    private String responseMessage;
    /**
     * Raw BANKMSG for a front reply; the whole bank message for a bank header reply.
     */
    private String bankMsg;

    public CCBHCBankResponse(String status, String responseCode, String responseMessage, String bankMsg) {
        this.status = status;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.bankMsg = bankMsg;
    }

    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    /** 银行明确拒绝了该交易 */
    public boolean isFail() {
        return STATUS_FAIL.equals(status);
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getBankMsg() {
        return bankMsg;
    }
}
