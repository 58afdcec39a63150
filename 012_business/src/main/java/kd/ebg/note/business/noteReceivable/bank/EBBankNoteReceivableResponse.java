/*
 * Carries what a bank plugin returns for one receivable batch: the note records, possibly with
 * updated states, plus header and bank batch id fields that have only setters here.
 */
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据: 银行插件处理一个批次后的结果
 */
public class EBBankNoteReceivableResponse {

    private BankHeader header;
    private String bankBatchSeqID;
    private List<NoteReceivableInfo> noteReceivableInfos;

    /**
     * The note list stays null until it is set; AbstractNoteReceivableImpl builds every response
     * through the list constructor.
     */
    public EBBankNoteReceivableResponse() {
    }

    public EBBankNoteReceivableResponse(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }

    public void setNoteReceivableInfos(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }
}
