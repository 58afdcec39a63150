/*
 * Mutable holder for one QBASICBILL lookup. NoteStatusImpl fills it per note and passes it to
 * EndorseInfoImpl.getMessage.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

/**
 * 票据正背面信息查询（QBASICBILL）的查询条件：账号、票据包号、起止票号
 */
public class EndorseRequestInfo {
    /**
     * Set by NoteStatusImpl to the caller's account or, when that is empty, to the note's drawer
     * account.
     */
    private String accNo;
    private String billNo;
    private String startNo;
    private String endNo;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }
}
