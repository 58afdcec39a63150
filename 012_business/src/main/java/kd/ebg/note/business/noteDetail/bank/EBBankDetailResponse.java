/*
 * Wraps the Detail list from a note detail query together with paging and concurrency flags, all
 * held as strings.
 */
package kd.ebg.note.business.noteDetail.bank;

import java.util.List;

import kd.ebg.note.common.entity.biz.notedetail.Detail;

public class EBBankDetailResponse {

    private List<Detail> details;
    private String keepFlag;
    private String totalPage;
    private String concurrent;

    /**
     * The list is stored as passed, not copied, so later changes to it show through getDetails.
     */
    public EBBankDetailResponse(List<Detail> details) {
        this.details = details;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public String getConcurrent() {
        return concurrent;
    }

    public void setConcurrent(String concurrent) {
        this.concurrent = concurrent;
    }
}
