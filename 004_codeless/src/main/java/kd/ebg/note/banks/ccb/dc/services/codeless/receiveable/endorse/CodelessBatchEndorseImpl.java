/*
 * Sends endorsements for many notes in one message with bank code 6WH204B, with getBatchSize
 * reporting 200. Before the inherited packing runs, each payee account loses its area code when
 * BoshAcntAreaCodeUtil recognises the payee bank. Results are followed up through
 * CodelessQueryEndorseImpl.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.receiveable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.dc.services.utils.BoshAcntAreaCodeUtil;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 批量背书（无码化）：CodelessEndorseImpl 把多张票的背书交给它，一次报文送出，每张票的结果各在一条记录中
 */
public class CodelessBatchEndorseImpl extends CodeLessAbstractNoteReceivableImpl {

    public int getBatchSize() {
        return 200;
    }

    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryEndorseImpl.class;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH204B";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("批量背书", "CodelessBatchEndorseImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public String packerUtil(BankNoteReceivableRequest request, String pageTag) {
        // The shortened account is written back into each info. A missing or mismatched area code
        // throws here, before super.packerUtil packs anything.
        for (NoteReceivableInfo info : request.getNoteReceivableInfos()) {
            info.setPayeeAccNo(BoshAcntAreaCodeUtil.getAccNoWithoutAreaCode(info.getPayeeAccNo(), info.getPayeeBankName()));
        }
        return super.packerUtil(request, pageTag);
    }
}
