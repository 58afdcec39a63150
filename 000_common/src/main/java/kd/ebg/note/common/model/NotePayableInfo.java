/*
 * Holds one payable-note instruction as a mutable bean: drawer, acceptor and payee details,
 * amounts, batch and detail sequence IDs, bank replies and status fields. NotePayableInfoService
 * stores and finds it by id, batchSeqId, status and insertTime, and each state change there writes
 * status, statusName, statusMsg and updateTime together. RowCopier duplicates it field by field.
 * bankMsgDetails turns the stored bank reply into readable text.
 */
package kd.ebg.note.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.entity.biz.file.FileList;

public class NotePayableInfo {
    private String acceptorAccCity;
    private String acceptorAccCountry;
    private String acceptorAccName;
    private String acceptorAccNo;
    private String acceptorAccProvince;
    private String acceptorBankAddress;
    private String acceptorBankCnaps;
    private String acceptorBankName;
    private String acpFer;
    private String acpFlg;
    /**
     * Set either as a BigDecimal or parsed from text by setAmount(String).
     */
    private BigDecimal amount;
    private String autoAccept;
    private String autoReceive;
    private BigDecimal balAmount;
    private String balBizNo;
    private String balContractNo;
    private String balEac;
    private String balEacName;
    private String balEpayAc;
    private String balEpayAcName;
    private String balRate;
    private String balTerm;
    private String balTermUnit;
    private String balTyp;
    /**
     * Primitive, so an unset count reads as 0 rather than null.
     */
    private int bankBatchCount;
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String bankLoginID;
    /**
     * Holds either one bank reply or two replies joined by a separator. bankMsgDetails reads this
     * layout back.
     */
    private String bankMsg;
    private String bankRefDate;
    private String bankRefKey;
    private String bankSerialNo;
    private String bankVersionID;
    /**
     * Grouping key used by NotePayableInfoService.selectByBatchSeqID and batchSeqIDExist. It is
     * compared with Objects.equals, so null matches null.
     */
    private String batchSeqId;
    private BigDecimal batchTotalAmount;
    private String billNo;
    private String bizType;
    private LocalDate bookingDate;
    private String cirStatus;
    private String contractNo;
    private String currency;
    private String customID;
    private String detailBizNo;
    private String detailSeqId;
    private String draftType;
    private String drawerAccCity;
    private String drawerAccCountry;
    private String drawerAccName;
    private String drawerAccNo;
    private String drawerAccProvince;
    private String drawerBankAddress;
    private String drawerBankCnaps;
    private String drawerBankName;
    private LocalDate dueDate;
    private String ebgID;
    private String endNo;
    private String errorMsg;
    private String explanation;
    /**
     * A stored copy and the object it was copied from share this list, because RowCopier copies
     * only the reference.
     */
    private List<FileList> fileList;
    private String fileListTag;
    private String grdBag;
    /**
     * Primitive long, so an info that was never given an id has 0. Saving two such infos keeps
     * only the later one.
     */
    private long id;
    private String implClassName;
    private String insertBatchSeq;
    /**
     * Compared inclusively against the range in findByStatusAndInsertTime. A null value keeps the
     * row out of every such search.
     */
    private LocalDateTime insertTime;
    private String isAcceptSameBank;
    private String isNewECDS;
    private String isOnlineBal;
    private String isPayeeSameBank;
    private String isRefuse;
    private String lastSyncRequestSeq;
    /**
     * LocalDateTime carries no time zone, so all time fields are interpreted in the local clock of
     * whoever sets them.
     */
    private LocalDateTime lastSyncTime;
    private String noteStatus;
    private String obssid;
    private String operationCode;
    private String packageKey;
    private String payeeAccName;
    private String payeeAccNo;
    private String payeeBankCnaps;
    private String payeeBankName;
    private LocalDateTime payFinishTime;
    private String queryImplClassName;
    private String queryType;
    private String requestSeq;
    private LocalDateTime requestTime;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    /**
     * A field separate from reserved4; setReversed4 does not change what getReserved4 returns.
     */
    private String reversed4;
    private String rqstserialno;
    private String rspserialno;
    private String sequence;
    private String startNo;
    /**
     * A PaymentState id, boxed so it can be null. The service compares it with Objects.equals, so
     * null never equals any state.
     */
    private Integer status;
    private String statusMsg;
    private String statusName;
    private String subBizType;
    private LocalDateTime submitSuccessTime;
    private String subRange;
    /**
     * Boxed and may be null, unlike the primitive counts.
     */
    private Integer syncCount;
    private BigDecimal totalAmount;
    /**
     * Primitive counts default to 0 when never set.
     */
    private int totalCount;
    private int totalSize;
    private String transferFlag;
    /**
     * The service sets this to now() whenever it changes the state.
     */
    private LocalDateTime updateTime;

    /**
     * RowCopier calls this constructor reflectively to build each copy, so the class needs a
     * no-argument constructor.
     */
    public NotePayableInfo() {
    }

    public void setAcceptorAccCity(String acceptorAccCity) {
        this.acceptorAccCity = acceptorAccCity;
    }

    public void setAcceptorAccCountry(String acceptorAccCountry) {
        this.acceptorAccCountry = acceptorAccCountry;
    }

    public String getAcceptorAccName() {
        return acceptorAccName;
    }

    public void setAcceptorAccName(String acceptorAccName) {
        this.acceptorAccName = acceptorAccName;
    }

    public String getAcceptorAccNo() {
        return acceptorAccNo;
    }

    public void setAcceptorAccNo(String acceptorAccNo) {
        this.acceptorAccNo = acceptorAccNo;
    }

    public void setAcceptorAccProvince(String acceptorAccProvince) {
        this.acceptorAccProvince = acceptorAccProvince;
    }

    public void setAcceptorBankAddress(String acceptorBankAddress) {
        this.acceptorBankAddress = acceptorBankAddress;
    }

    public String getAcceptorBankCnaps() {
        return acceptorBankCnaps;
    }

    public void setAcceptorBankCnaps(String acceptorBankCnaps) {
        this.acceptorBankCnaps = acceptorBankCnaps;
    }

    public String getAcceptorBankName() {
        return acceptorBankName;
    }

    public void setAcceptorBankName(String acceptorBankName) {
        this.acceptorBankName = acceptorBankName;
    }

    public String getAcpFer() {
        return acpFer;
    }

    public String getAcpFlg() {
        return acpFlg;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * BigDecimal is immutable, so sharing the reference between a row and its copy has no side
     * effect.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getAutoAccept() {
        return autoAccept;
    }

    public void setAutoAccept(String autoAccept) {
        this.autoAccept = autoAccept;
    }

    public String getAutoReceive() {
        return autoReceive;
    }

    public void setAutoReceive(String autoReceive) {
        this.autoReceive = autoReceive;
    }

    public BigDecimal getBalAmount() {
        return balAmount;
    }

    public void setBalAmount(BigDecimal balAmount) {
        this.balAmount = balAmount;
    }

    public void setBalBizNo(String balBizNo) {
        this.balBizNo = balBizNo;
    }

    public void setBalContractNo(String balContractNo) {
        this.balContractNo = balContractNo;
    }

    public String getBalEac() {
        return balEac;
    }

    public void setBalEac(String balEac) {
        this.balEac = balEac;
    }

    public void setBalEacName(String balEacName) {
        this.balEacName = balEacName;
    }

    public String getBalEpayAc() {
        return balEpayAc;
    }

    public String getBalEpayAcName() {
        return balEpayAcName;
    }

    public void setBalRate(String balRate) {
        this.balRate = balRate;
    }

    public void setBalTerm(String balTerm) {
        this.balTerm = balTerm;
    }

    public void setBalTermUnit(String balTermUnit) {
        this.balTermUnit = balTermUnit;
    }

    public String getBalTyp() {
        return balTyp;
    }

    public int getBankBatchCount() {
        return bankBatchCount;
    }

    /**
     * Stored as given; no check against the number of rows in the batch.
     */
    public void setBankBatchCount(int bankBatchCount) {
        this.bankBatchCount = bankBatchCount;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public void setBankSerialNo(String bankSerialNo) {
        this.bankSerialNo = bankSerialNo;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    /**
     * Changing this on a caller's object does not move the stored row, because the store keeps a
     * copy. Only a new save updates it.
     */
    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public void setBatchTotalAmount(BigDecimal batchTotalAmount) {
        this.batchTotalAmount = batchTotalAmount;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public LocalDate getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(LocalDate bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getCirStatus() {
        return cirStatus;
    }

    public void setCirStatus(String cirStatus) {
        this.cirStatus = cirStatus;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getDraftType() {
        return draftType;
    }

    public void setDraftType(String draftType) {
        this.draftType = draftType;
    }

    public void setDrawerAccCity(String drawerAccCity) {
        this.drawerAccCity = drawerAccCity;
    }

    public void setDrawerAccCountry(String drawerAccCountry) {
        this.drawerAccCountry = drawerAccCountry;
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

    public void setDrawerAccProvince(String drawerAccProvince) {
        this.drawerAccProvince = drawerAccProvince;
    }

    public void setDrawerBankAddress(String drawerBankAddress) {
        this.drawerBankAddress = drawerBankAddress;
    }

    public String getDrawerBankCnaps() {
        return drawerBankCnaps;
    }

    public void setDrawerBankCnaps(String drawerBankCnaps) {
        this.drawerBankCnaps = drawerBankCnaps;
    }

    public String getDrawerBankName() {
        return drawerBankName;
    }

    public void setDrawerBankName(String drawerBankName) {
        this.drawerBankName = drawerBankName;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }

    public void setEbgID(String ebgID) {
        this.ebgID = ebgID;
    }

    public String getEndNo() {
        return endNo;
    }

    public void setEndNo(String endNo) {
        this.endNo = endNo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * Returns the list itself rather than a copy, so changes made through it affect this object
     * and any copy that shares the list.
     */
    public List<FileList> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileList> fileList) {
        this.fileList = fileList;
    }

    public String getFileListTag() {
        return fileListTag;
    }

    public void setFileListTag(String fileListTag) {
        this.fileListTag = fileListTag;
    }

    public String getGrdBag() {
        return grdBag;
    }

    public void setGrdBag(String grdBag) {
        this.grdBag = grdBag;
    }

    /**
     * Boxed to Long when used as the service's map key.
     */
    public long getId() {
        return id;
    }

    /**
     * Changing the id of an already saved info and saving it again creates a second row instead of
     * replacing the first.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * When used with BankBundleManager.getImplByClassName, this must be the fully qualified name,
     * since that method compares against Class.getName().
     */
    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public void setInsertBatchSeq(String insertBatchSeq) {
        this.insertBatchSeq = insertBatchSeq;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    /**
     * Must be set before saving for the row to appear in findByStatusAndInsertTime results.
     */
    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public String getIsAcceptSameBank() {
        return isAcceptSameBank;
    }

    public void setIsAcceptSameBank(String isAcceptSameBank) {
        this.isAcceptSameBank = isAcceptSameBank;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }

    public void setIsNewECDS(String isNewECDS) {
        this.isNewECDS = isNewECDS;
    }

    public String getIsOnlineBal() {
        return isOnlineBal;
    }

    public void setIsPayeeSameBank(String isPayeeSameBank) {
        this.isPayeeSameBank = isPayeeSameBank;
    }

    public void setIsRefuse(String isRefuse) {
        this.isRefuse = isRefuse;
    }

    public void setLastSyncRequestSeq(String lastSyncRequestSeq) {
        this.lastSyncRequestSeq = lastSyncRequestSeq;
    }

    public LocalDateTime getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(LocalDateTime lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getObssid() {
        return obssid;
    }

    public void setObssid(String obssid) {
        this.obssid = obssid;
    }

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public String getPayeeBankCnaps() {
        return payeeBankCnaps;
    }

    public void setPayeeBankCnaps(String payeeBankCnaps) {
        this.payeeBankCnaps = payeeBankCnaps;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayFinishTime(LocalDateTime payFinishTime) {
        this.payFinishTime = payFinishTime;
    }

    /**
     * The same fully-qualified-name rule applies if this is passed to
     * BankBundleManager.getImplByClassName.
     */
    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setRequestSeq(String requestSeq) {
        this.requestSeq = requestSeq;
    }

    public void setRequestTime(LocalDateTime requestTime) {
        this.requestTime = requestTime;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }

    public String getRqstserialno() {
        return rqstserialno;
    }

    public void setRqstserialno(String rqstserialno) {
        this.rqstserialno = rqstserialno;
    }

    public String getRspserialno() {
        return rspserialno;
    }

    public void setRspserialno(String rspserialno) {
        this.rspserialno = rspserialno;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    /**
     * May return null, and unboxing a null into an int throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Changes only the numeric code. statusName and statusMsg stay as they were unless set as
     * well, which the service's setState does.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public String getSubRange() {
        return subRange;
    }

    public void setSubRange(String subRange) {
        this.subRange = subRange;
    }

    /**
     * May be null, so callers that increment it must handle the unset case first.
     */
    public Integer getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    /**
     * The service overwrites this with now() on each state change, so a value set here lasts only
     * until the next change.
     */
    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Null or blank text clears the amount. " 12.50 " is trimmed and stored as 12.50, while
     * non-numeric text throws NumberFormatException. A bare null literal does not compile here
     * because it fits both setAmount overloads, so a caller must cast it.
     */
    public void setAmount(String amount) {
        this.amount = amount == null || amount.trim().isEmpty() ? null : new BigDecimal(amount.trim());
    }

    public String bankMsgDetails() {
        // A null or empty message gives an empty string, not null.
        if (bankMsg == null || bankMsg.isEmpty()) {
            return "";
        }
        // A message that already contains the localized first-response label is returned
        // unchanged, so text that has already been formatted is not wrapped a second time.
        if (bankMsg.contains(ResManager.loadKDString("首次银行响应", "PaymentInfo_1", "ebg-note-common", new Object[0]))) {
            return bankMsg;
        }
        // the first bank response and the latest synced one are joined by this separator
        int index = bankMsg.indexOf("__KDSPLITOR__");
        // Without the separator, the whole message counts as the first response. For example, "A"
        // gives "首次银行响应：A。" with the default texts.
        String payBankMsg = index > -1 ? bankMsg.substring(0, index) : bankMsg;
        // Skips past the 13-character separator. "A__KDSPLITOR__B" leaves "B" here, and
        // "A__KDSPLITOR__" leaves an empty tail.
        String queryPayBankMsg = index > -1 ? bankMsg.substring(index + "__KDSPLITOR__".length()) : null;
        String msg = String.format(ResManager.loadKDString("首次银行响应：%s。", "PaymentInfo_2", "ebg-note-common", new Object[0]), payBankMsg);
        // An empty or missing tail adds nothing. With a tail, "A__KDSPLITOR__B" becomes
        // "首次银行响应：A。;最新同步银行响应：B。" with the default texts.
        if (queryPayBankMsg != null && !queryPayBankMsg.isEmpty()) {
            msg += String.format(ResManager.loadKDString(";最新同步银行响应：%s。", "PaymentInfo_3", "ebg-note-common", new Object[0]), queryPayBankMsg);
        }
        return msg;
    }
}
