/*
 * Lists the lifecycle states of a note payment, from INITIAL (0) through packaging, submission and
 * bank processing to the final SUCCESS (6) or FAIL (7). The info services store the numeric ID in
 * a row's status field, and they put the English and Chinese names into statusName and statusMsg.
 */
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    INITIAL(0, "INITIAL", "初始化"),
    PACKAGED(1, "PACKAGED", "已打包"),
    SUBMITTING(2, "SUBMITTING", "提交中"),
    SUBMITED(3, "SUBMITED", "已提交"),
    MIDDLE(4, "MIDDLE", "银行处理中"),
    UNKNOWN(5, "UNKNOWN", "交易结果未知"),
    SUCCESS(6, "SUCCESS", "交易成功"),
    FAIL(7, "FAIL", "交易失败");

    private final int id;
    private final String enName;
    private final String cnName;

    PaymentState(int id, String enName, String cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    public String getCnName() {
        return cnName;
    }

    /**
     * Scans the eight constants in order. An ID outside 0 to 7, such as 8 or -1, yields null
     * instead of an exception.
     */
    public static PaymentState getEnumById(int id) {
        for (PaymentState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
