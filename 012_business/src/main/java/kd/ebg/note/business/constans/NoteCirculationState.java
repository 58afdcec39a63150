package kd.ebg.note.business.constans;

/**
 * 票据流通状态 (ECDS circulation status codes)
 */
public enum NoteCirculationState {
    NOTE_TO_RECEIVE("TF0101"), // 待收票
    NOTE_NEGOTIABLE("TF0301"), // 可流通
    NOTE_FINISHED("TF0501"); // 已结束

    private final String code;

    NoteCirculationState(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
