/*
 * Describes one entry in a Detail record's noteSidesInfo list: amount, business code, initiator
 * and opponent account, bank-code, name and org values, sign date, reply code, sub type, transfer
 * flag and reserved fields. All values are Strings that start null. Setters cover every field but
 * resv2, yet only businessCode and resv2 have getters.
 */
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteSidesInfo {
    /**
     * Text rather than a number, matching Detail's amount, so no rounding or scale is applied on
     * the way in.
     */
    private String amount;
    private String businessCode;
    private String defaultFPCode;
    private String initiatorAcNo;
    private String initiatorBankCnaps;
    private String initiatorName;
    private String initiatorORG;
    /**
     * The opponent fields mirror the initiator ones, plus opponentLORG, which has no initiator
     * counterpart.
     */
    private String opponentAcNo;
    private String opponentBankCnaps;
    private String opponentLORG;
    private String opponentName;
    private String opponentORG;
    private String remark;
    private String replyCode;
    private String resv1;
    private String resv2;
    /**
     * Stored as given; no date format is checked or enforced in this class.
     */
    private String signDate;
    private String subType;
    private String transferFlag;

    public NoteSidesInfo() {
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * businessCode is the only field here with both accessors, so it is the one value that
     * round-trips through this class.
     */
    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setDefaultFPCode(String defaultFPCode) {
        this.defaultFPCode = defaultFPCode;
    }

    public void setInitiatorAcNo(String initiatorAcNo) {
        this.initiatorAcNo = initiatorAcNo;
    }

    public void setInitiatorBankCnaps(String initiatorBankCnaps) {
        this.initiatorBankCnaps = initiatorBankCnaps;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public void setInitiatorORG(String initiatorORG) {
        this.initiatorORG = initiatorORG;
    }

    public void setOpponentAcNo(String opponentAcNo) {
        this.opponentAcNo = opponentAcNo;
    }

    public void setOpponentBankCnaps(String opponentBankCnaps) {
        this.opponentBankCnaps = opponentBankCnaps;
    }

    public void setOpponentLORG(String opponentLORG) {
        this.opponentLORG = opponentLORG;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setOpponentORG(String opponentORG) {
        this.opponentORG = opponentORG;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReplyCode(String replyCode) {
        this.replyCode = replyCode;
    }

    public void setResv1(String resv1) {
        this.resv1 = resv1;
    }

    /**
     * resv2 has only a getter and no setter, so none of the accessors shown here can give it a
     * value.
     */
    public String getResv2() {
        return resv2;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }
}
