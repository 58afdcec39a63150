package kd.ebg.note.common.entity.biz;

import kd.ebg.egf.common.entity.base.EBRequestHeader;

public class NoteRequestHeader extends EBRequestHeader {
    private String bizType;
    private String clientName;
    private String clientVersion;
    private String currency;
    private String customId;
    private long requestTime;
    private String subBizType;

    public NoteRequestHeader() {
    }

    public String getBizType() {
        return bizType;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomId() {
        return customId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getSubBizType() {
        return subBizType;
    }
}
