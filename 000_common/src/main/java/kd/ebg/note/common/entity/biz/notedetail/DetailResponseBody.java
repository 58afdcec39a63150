/*
 * Wraps one page of note-detail results: the list of Detail records plus batch id, paging and
 * count values. Only setters are declared; totalCount is an int that reads 0 if never set, while
 * totalPage is a String that stays null.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.util.List;

public class DetailResponseBody {
    private String batchSeqId;
    private String concurrent;
    private List<Detail> details;
    private String keepFlag;
    private int totalCount;
    private String totalPage;

    public DetailResponseBody() {
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public void setConcurrent(String concurrent) {
        this.concurrent = concurrent;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }
}
