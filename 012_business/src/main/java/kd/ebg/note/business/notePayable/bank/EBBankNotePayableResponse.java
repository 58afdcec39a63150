/*
 * Carries what a bank plugin returns for one note payable batch: the note records with their
 * updated states, plus header and bank batch id fields that have only setters here.
 */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据: 银行插件处理一个批次后的结果
 */
public class EBBankNotePayableResponse {

    private BankHeader header;
    private String bankBatchSeqID;
    private List<NotePayableInfo> notePayableInfos;

    /**
     * Leaves the note list null until setNotePayableInfos is called, so getNotePayableInfos can
     * return null.
     */
    public EBBankNotePayableResponse() {
    }

    public EBBankNotePayableResponse(List<NotePayableInfo> notePayableInfos) {
        this.notePayableInfos = notePayableInfos;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public List<NotePayableInfo> getNotePayableInfos() {
        return notePayableInfos;
    }

    public void setNotePayableInfos(List<NotePayableInfo> notePayableInfos) {
        this.notePayableInfos = notePayableInfos;
    }
}
