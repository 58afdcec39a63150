/*
 * Describes one receivable-note line inside a NoteReceivableBody: acceptor, opposite-party,
 * discount and register account values, a current and an original number range, contract and
 * reference keys, attached files and status fields. Most values can only be read, through getters.
 * Setters exist for bankMsg, ebSeqID, ebStatus and ebStatusMsg, which have no getters, and for
 * endNo, oppAmount, rspSerialNo, startNo and subRange, which do. Fields from autoAccept onward
 * have no accessors; among them dueDate and issueDate are LocalDate.
 */
package kd.ebg.note.common.entity.biz.notereceivable;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.note.common.entity.biz.file.FileList;

public class NoteReceivableDetail {
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorBankName;
    private String acceptorCnapsCode;
    private String bankMsg;
    private String bankRefKey;
    /**
     * A String here, unlike the LocalDate bookingDate in NotePayableDetail, so no date format is
     * enforced.
     */
    private String bookingDate;
    private String cirStatus;
    private String contractNo;
    private String desc;
    private String detailBizNo;
    private String detailSeqID;
    private String discountAccName;
    private String discountAccNo;
    /**
     * Named disCountRate with a capital C, unlike discountType and discountAccNo beside it; the
     * getter follows that spelling as getDisCountRate.
     */
    private String disCountRate;
    private String discountType;
    /**
     * draftAmount is a BigDecimal while oppAmount and interest are Strings, so comparing them
     * means converting one side first; with BigDecimal, use compareTo, since 10.0 and 10.00 differ
     * under equals.
     */
    private BigDecimal draftAmount;
    private String ebSeqID;
    private String ebStatus;
    private String ebStatusMsg;
    private String endNo;
    /**
     * Returned by reference and null when no files were set.
     */
    private List<FileList> fileList;
    private String grdBag;
    private String interest;
    private String isRefuse;
    private String operationCode;
    private String oppAccName;
    private String oppAccNo;
    /**
     * Has both a getter and a setter, so it can be overwritten after the detail is built, unlike
     * the other opposite-party values.
     */
    private String oppAmount;
    private String oppBankName;
    private String oppCity;
    private String oppCnapsCode;
    /**
     * orgStartNo and orgEndNo form a second range that can only be read, separate from startNo and
     * endNo, which can also be set; updating one range leaves the other untouched.
     */
    private String orgEndNo;
    private String orgStartNo;
    private String registerAcno;
    private String registerBankName;
    private String registerName;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserveds;
    private String rspSerialNo;
    private String startNo;
    private String subRange;

    // filled from the request and copied into the stored draft by FieldUtils.fieldsCopy
    private String autoAccept;
    private String billNo;
    private String disCountAmount;
    private String draftType;
    /**
     * dueDate and issueDate are LocalDate values with no accessors in this class.
     */
    private LocalDate dueDate;
    private String increaseRate;
    private String invcAmt;
    private String invcChkNo;
    private String invcCode;
    private String invcDate;
    private String invcNo;
    private String invcType;
    private String isNewECDS;
    private LocalDate issueDate;
    private String otherInfo;
    private String settleWay;
    private String transferFlag;

    public NoteReceivableDetail() {
    }

    public String getAcceptorAccName() {
        return acceptorAccName;
    }

    public String getAcceptorAccNo() {
        return acceptorAccNo;
    }

    public String getAcceptorBankName() {
        return acceptorBankName;
    }

    public String getAcceptorCnapsCode() {
        return acceptorCnapsCode;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public String getBookingDate() {
        return bookingDate;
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

    public String getDiscountAccName() {
        return discountAccName;
    }

    public String getDiscountAccNo() {
        return discountAccNo;
    }

    public String getDisCountRate() {
        return disCountRate;
    }

    public String getDiscountType() {
        return discountType;
    }

    public BigDecimal getDraftAmount() {
        return draftAmount;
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

    public String getGrdBag() {
        return grdBag;
    }

    public String getInterest() {
        return interest;
    }

    public String getIsRefuse() {
        return isRefuse;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public String getOppAmount() {
        return oppAmount;
    }

    public void setOppAmount(String oppAmount) {
        this.oppAmount = oppAmount;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public String getOppCity() {
        return oppCity;
    }

    public String getOppCnapsCode() {
        return oppCnapsCode;
    }

    public String getOrgEndNo() {
        return orgEndNo;
    }

    public String getOrgStartNo() {
        return orgStartNo;
    }

    public String getRegisterAcno() {
        return registerAcno;
    }

    public String getRegisterBankName() {
        return registerBankName;
    }

    public String getRegisterName() {
        return registerName;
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

    public void setRspSerialNo(String rspSerialNo) {
        this.rspSerialNo = rspSerialNo;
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
}
