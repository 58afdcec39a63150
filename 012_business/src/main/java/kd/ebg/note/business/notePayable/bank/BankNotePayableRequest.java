/*
 * Holds one batch of payable notes handed to a bank plugin, together with the bank header, the
 * bank batch sequence id, totals and a reserved field; the account is reached through the header
 * rather than stored on its own.
 */
package kd.ebg.note.business.notePayable.bank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据: 交给银行插件的一个批次
 */
public class BankNotePayableRequest {

    private BankHeader header;
    private String bankBatchSeqID;
    /**
     * Starts as an empty list, so a fresh request can be filled with add; passing null to the
     * setter replaces it and makes getNotePayableInfosAsArray throw.
     */
    private List<NotePayableInfo> notePayableInfoList = new ArrayList<>(16);
    private BigDecimal totalAmount;
    private int totalCount;
    private String reserved1;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public BankAcnt getAcnt() {
        // Returns null when no header has been set, instead of throwing.
        return header == null ? null : header.getAcnt();
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public List<NotePayableInfo> getNotePayableInfoList() {
        return notePayableInfoList;
    }

    public void setNotePayableInfoList(List<NotePayableInfo> notePayableInfoList) {
        this.notePayableInfoList = notePayableInfoList;
    }

    public NotePayableInfo[] getNotePayableInfosAsArray() {
        return notePayableInfoList.toArray(new NotePayableInfo[0]);
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }
}
