/*
 * Per-line result of a payable-note query: acceptor code, bank message, eb sequence and status
 * values, flow and response serial numbers, reserveds and subRange. All but acceptorCnapsCode
 * share their names with NotePayableDetail fields. Every field has a setter but only subRange has
 * a getter, so it is the one value that can be read back here.
 */
package kd.ebg.note.common.entity.biz.querynotepayable;

public class QueryNotePayableDetail {
    private String acceptorCnapsCode;
    private String bankMsg;
    private String ebSeqID;
    private String ebStatus;
    private String ebStatusMsg;
    private String flowSerialNo;
    private String reserveds;
    private String rspSerialNo;
    /**
     * Like the range fields elsewhere, a plain String with no format check.
     */
    private String subRange;

    public QueryNotePayableDetail() {
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public void setEbSeqID(String ebSeqID) {
        this.ebSeqID = ebSeqID;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public void setReserveds(String reserveds) {
        this.reserveds = reserveds;
    }

    public void setRspSerialNo(String rspSerialNo) {
        this.rspSerialNo = rspSerialNo;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }
}
