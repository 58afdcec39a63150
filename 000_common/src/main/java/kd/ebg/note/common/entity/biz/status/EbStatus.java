/*
 * Reduces the eight-stage PaymentState to four coarse outcomes through convertBankState2EBG. Each
 * constant's name string equals the constant's own name.
 */
package kd.ebg.note.common.entity.biz.status;

public enum EbStatus {
    PROCESSING("PROCESSING"),
    UNKNOWN("UNKNOWN"),
    SUCCESS("SUCCESS"),
    FAIL("FAIL");

    private final String name;

    EbStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only UNKNOWN, SUCCESS and FAIL map to their namesakes, and null maps to UNKNOWN. Every other
     * state, such as INITIAL, SUBMITED or MIDDLE, counts as PROCESSING.
     */
    public static EbStatus convertBankState2EBG(PaymentState state) {
        if (state == null || state == PaymentState.UNKNOWN) {
            return UNKNOWN;
        }
        if (state == PaymentState.SUCCESS) {
            return SUCCESS;
        }
        if (state == PaymentState.FAIL) {
            return FAIL;
        }
        return PROCESSING;
    }
}
