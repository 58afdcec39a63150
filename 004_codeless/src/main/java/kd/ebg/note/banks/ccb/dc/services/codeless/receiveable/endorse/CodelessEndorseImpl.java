/*
 * Routes receivable-note requests for struct id 6WH204. doBiz first blanks each note's bank ref
 * key and date. It then sends a one-note request through the inherited flow, and any other request
 * to a new CodelessBatchEndorseImpl. packerUtil rewrites each payee account number before calling
 * the base packerUtil. Queries use CodelessQueryEndorseImpl.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse;

import java.util.List;

import kd.ebg.note.banks.ccb.dc.services.utils.BoshAcntAreaCodeUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessEndorseImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        // The sibling operations in this package return 0 here, while this one returns 200.
        return 200;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryEndorseImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }
    @Override
    public String getBizCode() {
        return null;
    }
    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String getStructIdPacker() {
        return "6WH204";
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {

        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The fields are cleared before the size check so that both branches receive notes whose
        // bank ref key and date are empty. For that reason packerUtil here does not clear them
        // again.
        for(NoteReceivableInfo noteReceivableInfo: noteReceivableInfos){
            noteReceivableInfo.setBankRefKey("");
            noteReceivableInfo.setBankRefDate("");
        }

        // a single note goes through the regular flow, anything else through the batch endorsement
        int size = noteReceivableInfos.size();
        if(size==1){
            return super.doBiz(request);
        }else {
            // An empty list also lands here, as does any size above one; for example, 3 notes go
            // to the batch implementation. A fresh instance is built on every call.
            CodelessBatchEndorseImpl codelessBatchEndorse = new CodelessBatchEndorseImpl();
            return codelessBatchEndorse.doBiz(request);
        }
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }
    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public String packerUtil(BankNoteReceivableRequest request, String structIdPacker) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
            // The payee account number becomes BoshAcntAreaCodeUtil's result for that number and
            // the payee bank name, and this happens before the request reaches the base packer.
            noteReceivableInfo.setPayeeAccNo(BoshAcntAreaCodeUtil.getAccNoWithoutAreaCode(noteReceivableInfo.getPayeeAccNo(), noteReceivableInfo.getPayeeBankName()));
        }
        return super.packerUtil(request, structIdPacker);
    }

}
