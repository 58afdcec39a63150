/*
 * Describes one payable-note line inside a NotePayableBody: acceptor and payee account and bank
 * details, drawer code, contract and reference keys, a start/end number range, attached files and
 * status fields. Most values can only be read, through getters. Setters exist only for bankMsg,
 * ebSeqID, ebStatus, ebStatusMsg, flowSerialNo, startNo, endNo and subRange, and the first four of
 * these have no getter. Fields from acpFer onward have no accessors at all and are typed: amount
 * and balAmount as BigDecimal, bookingDate and dueDate as LocalDate.
 */
package kd.ebg.note.common.entity.biz.notepayable;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.note.common.entity.biz.file.FileList;

public class NotePayableDetail {
    private String acceptorAccCity;
    private String acceptorAccCountry;
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorAccProvince;
    private String acceptorBankAddress;
    private String acceptorBankCnaps;
    private String acceptorBankName;
    private String bankMsg;
    /**
     * Kept as a String, while bookingDate and dueDate further down are LocalDate, so date handling
     * differs from field to field.
     */
    private String bankRefDate;
    private String bankRefKey;
    private String cirStatus;
    private String contractNo;
    private String desc;
    private String detailBizNo;
    private String detailSeqID;
    private String drawerCnapsCode;
    private String drawerCnapsName;
    private String ebSeqID;
    private String ebStatus;
    private String ebStatusMsg;
    /**
     * startNo, endNo and subRange are the only string values that both read and write here; they
     * are set independently, so changing a range means setting all three.
     */
    private String endNo;
    /**
     * Null when the line has no files; the getter returns this list itself, so edits to the result
     * change this detail.
     */
    private List<FileList> fileList;
    private String flowSerialNo;
    private String grdBag;
    private String payeeAccName;
    private String payeeBankAddr;
    private String payeeBankName;
    private String payeeCnapsCode;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserveds;
    private String rspSerialNo;
    private String startNo;
    private String subRange;
    private String tranType;

    // filled from the request and copied into the stored draft by FieldUtils.fieldsCopy
    private String acpFer;
    private String acpFlg;
    /**
     * As a BigDecimal, compare amounts with compareTo rather than equals: 100.0 and 100.00 are
     * unequal under equals because their scales differ, but compareTo returns 0.
     */
    private BigDecimal amount;
    private String autoAccept;
    private String autoReceive;
    /**
     * Also a BigDecimal, so the same compareTo rule applies when it is checked against amount.
     */
    private BigDecimal balAmount;
    private String balEac;
    private String balEpayAc;
    private String balEpayAcName;
    private String balTyp;
    private String billNo;
    /**
     * A LocalDate here, while NoteReceivableDetail keeps bookingDate as a String, so copying
     * between the two needs a parse or format step.
     */
    private LocalDate bookingDate;
    private String draftType;
    /**
     * LocalDate carries no time or zone, so only the calendar day is kept.
     */
    private LocalDate dueDate;
    private String isNewECDS;
    private String isOnlineBal;
    private String noteStatus;
    private String payeeAccNo;
    private String transferFlag;

    public NotePayableDetail() {
    }

    public String getAcceptorAccCity() {
        return acceptorAccCity;
    }

    public String getAcceptorAccCountry() {
        return acceptorAccCountry;
    }

    public String getAcceptorAccName() {
        return acceptorAccName;
    }

    public String getAcceptorAccNo() {
        return acceptorAccNo;
    }

    public String getAcceptorAccProvince() {
        return acceptorAccProvince;
    }

    public String getAcceptorBankAddress() {
        return acceptorBankAddress;
    }

    public String getAcceptorBankCnaps() {
        return acceptorBankCnaps;
    }

    public String getAcceptorBankName() {
        return acceptorBankName;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getBankRefDate() {
        return bankRefDate;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getDesc() {
        return desc;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public String getDrawerCnapsCode() {
        return drawerCnapsCode;
    }

    public String getDrawerCnapsName() {
        return drawerCnapsName;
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

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public List<FileList> getFileList() {
        return fileList;
    }

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public String getPayeeBankAddr() {
        return payeeBankAddr;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public String getReserved1() {
        return reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public String getReserveds() {
        return reserveds;
    }

    public String getRspSerialNo() {
        return rspSerialNo;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    public String getTranType() {
        return tranType;
    }
}
