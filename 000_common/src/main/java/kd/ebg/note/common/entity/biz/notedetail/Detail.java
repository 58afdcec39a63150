/*
 * Carries one note record as an element of the details list in DetailResponseBody, which
 * NoteDetailResponse wraps. The record holds name, account and bank-code values for acceptor,
 * applicant, drawer, holder and payee, plus amount, currency, dates, status flags, a start/end
 * number range and a nested list of NoteSidesInfo entries. Every scalar is a String, so amounts
 * and dates stay as text and any parsing or formatting falls to the caller. Every field has a
 * setter but only some have getters, so values such as amount, currency, dueDate or remark can be
 * stored here but not read back through this class.
 */
package kd.ebg.note.common.entity.biz.notedetail;

import java.util.List;

public class Detail {
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorBankName;
    private String acceptorCnapsCode;
    /**
     * Kept as text rather than a number, unlike the BigDecimal amount in NotePayableDetail, so the
     * two cannot be assigned to each other directly; a value such as "1000.00" is held exactly as
     * given, with no scale or sign check.
     */
    private String amount;
    private String applicantAcName;
    private String applicantAcNo;
    private String applicantBankCnaps;
    private String applicantBankName;
    private String applicationDate;
    private String bankRefDate;
    private String bankRefKey;
    private String businessCode;
    /**
     * Has both a getter and a setter, so it is one of the status values that can be read back
     * after being set.
     */
    private String cirStatus;
    private String currency;
    private String draftType;
    private String drawerAccName;
    private String drawerAccNo;
    private String drawerBankName;
    private String drawerCnapsCode;
    /**
     * A String here, whereas NotePayableDetail and NoteReceivableDetail hold dueDate as LocalDate;
     * moving a value between them needs an explicit parse or format step.
     */
    private String dueDate;
    /**
     * endNo, startNo and subRange are stored independently; nothing in this class keeps them
     * consistent with each other, so code that changes one range value should set all three
     * together.
     */
    private String endNo;
    private String explain;
    private String grdBag;
    private String holderAccNo;
    private String holderBankName;
    private String holderCnapsCode;
    /**
     * A flag kept as a String; with no default, an unset flag reads null rather than any
     * particular value, so callers must handle null as well as the expected text.
     */
    private String isNewECDS;
    /**
     * Only a setter is declared, so this flag can be recorded on the record but not read back from
     * it here.
     */
    private String isNoteSidesError;
    private String issueDate;
    private String noteNo;
    /**
     * Null until setNoteSidesInfo is called; an absent list and an empty list are therefore two
     * different states that readers must tell apart.
     */
    private List<NoteSidesInfo> noteSidesInfo;
    private String noteStatus;
    private String payeeAccName;
    private String payeeAccNo;
    private String payeeBankName;
    private String payeeCnapsCode;
    private String preHolderName;
    private String remark;
    private String reserved2;
    private String startNo;
    private String subRange;
    private String transferFlag;

    /**
     * Leaves every field null, including noteSidesInfo, so each value must be filled through its
     * setter before a getter returns anything.
     */
    public Detail() {
    }

    public void setAcceptorAccName(String acceptorAccName) {
        this.acceptorAccName = acceptorAccName;
    }

    public void setAcceptorAccNo(String acceptorAccNo) {
        this.acceptorAccNo = acceptorAccNo;
    }

    public void setAcceptorBankName(String acceptorBankName) {
        this.acceptorBankName = acceptorBankName;
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApplicantAcName(String applicantAcName) {
        this.applicantAcName = applicantAcName;
    }

    public void setApplicantAcNo(String applicantAcNo) {
        this.applicantAcNo = applicantAcNo;
    }

    public void setApplicantBankCnaps(String applicantBankCnaps) {
        this.applicantBankCnaps = applicantBankCnaps;
    }

    public void setApplicantBankName(String applicantBankName) {
        this.applicantBankName = applicantBankName;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public String getDrawerAccName() {
        return drawerAccName;
    }

    public void setDrawerAccName(String drawerAccName) {
        this.drawerAccName = drawerAccName;
    }

    public String getDrawerAccNo() {
        return drawerAccNo;
    }

    public void setDrawerAccNo(String drawerAccNo) {
        this.drawerAccNo = drawerAccNo;
    }

    public String getDrawerBankName() {
        return drawerBankName;
    }

    public void setDrawerBankName(String drawerBankName) {
        this.drawerBankName = drawerBankName;
    }

    public String getDrawerCnapsCode() {
        return drawerCnapsCode;
    }

    public void setDrawerCnapsCode(String drawerCnapsCode) {
        this.drawerCnapsCode = drawerCnapsCode;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    public void setHolderAccNo(String holderAccNo) {
        this.holderAccNo = holderAccNo;
    }

    public void setHolderBankName(String holderBankName) {
        this.holderBankName = holderBankName;
    }

    public void setHolderCnapsCode(String holderCnapsCode) {
        this.holderCnapsCode = holderCnapsCode;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public void setIsNoteSidesError(String isNoteSidesError) {
        this.isNoteSidesError = isNoteSidesError;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    /**
     * Returns the stored list itself, so adding or removing entries on the result changes this
     * record.
     */
    public List<NoteSidesInfo> getNoteSidesInfo() {
        return noteSidesInfo;
    }

    /**
     * Stores the given reference without copying it, so later changes made by the caller to that
     * list show through here; null is accepted and simply clears the list.
     */
    public void setNoteSidesInfo(List<NoteSidesInfo> noteSidesInfo) {
        this.noteSidesInfo = noteSidesInfo;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
    }

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
    }

    public void setPreHolderName(String preHolderName) {
        this.preHolderName = preHolderName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * One of the few non-party fields with a getter; its content is an uninterpreted String passed
     * through as set.
     */
    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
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

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }
}
