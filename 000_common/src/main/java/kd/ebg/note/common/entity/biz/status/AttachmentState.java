/*
 * Lists the states of an attachment upload. Each state has a numeric ID from 0 to 2, an English
 * name equal to the constant's own name, and a Chinese label.
 */
package kd.ebg.note.common.entity.biz.status;

public enum AttachmentState {
    INITIAL(0, "INITIAL", "初始化"),
    FAIL(1, "FAIL", "上传失败"),
    UNKNOWN(2, "UNKNOWN", "上传结果未知");

    private final int id;
    private final String enName;
    private final String cnName;

    AttachmentState(int id, String enName, String cnName) {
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
}
