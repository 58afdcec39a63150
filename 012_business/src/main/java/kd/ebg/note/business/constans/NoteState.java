package kd.ebg.note.business.constans;

/**
 * 票据状态 (ECDS draft status codes)
 */
public enum NoteState {
    NOTE_REGISTERED("CS01"), // 已出票（已登记）
    NOTE_ACCEPTED("CS02"), // 已承兑
    NOTE_RECEIVED("CS03"), // 已收票
    NOTE_TERMINATED("CS05"), // 已终止
    NOTE_SETTLED("CS06"); // 已结清

    private final String code;

    NoteState(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
