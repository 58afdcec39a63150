/*
 * Prepares receivable-note requests for automatic packing under struct id 6WH205 and gives
 * CodelessQueryPledgeImpl as the query class. packerUtil rewrites fields on every note in the
 * request before handing the same request to the base class's packerUtil. The remaining overrides
 * simply return fixed values.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.pledge;

import java.util.List;

import kd.ebg.note.banks.ccb.dc.services.utils.BoshAcntAreaCodeUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessPledgeImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryPledgeImpl.class;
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
        return "6WH205";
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
        // Empty strings replace each note's bank ref key and date, so neither field carries an
        // incoming value into the packed request.
        for(NoteReceivableInfo noteReceivableInfo: noteReceivableInfos){
            noteReceivableInfo.setBankRefKey("");
            noteReceivableInfo.setBankRefDate("");
        }

        for(NoteReceivableInfo noteReceivableInfo: noteReceivableInfos) {
            // The payee account number is replaced with BoshAcntAreaCodeUtil's result for the
            // current number and payee bank name, changing each note directly.
            noteReceivableInfo.setPayeeAccNo(BoshAcntAreaCodeUtil.getAccNoWithoutAreaCode(noteReceivableInfo.getPayeeAccNo(), noteReceivableInfo.getPayeeBankName()));
        }


        // This call comes after both loops because the base packer works from the same request,
        // whose notes must already hold the blanked and rewritten values.
        return super.packerUtil(request, structIdPacker);
    }
}
