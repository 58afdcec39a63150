/*
 * Serves as a codeless base for receivable-note handling. Packing and parsing are marked automatic
 * and the structure id is the business code, so pack and parse only return null. Each of the four
 * paging hooks loads the CodeLess definition into the shared EBContext if none is set, using the
 * bank version, the "noteReceivable" interface code and the structure id, then follows the
 * definition's needPage flag. match accepts every note.
 */
package kd.ebg.note.business.noteReceivable.atomic.codeless;

import java.util.List;

import kd.ebg.egf.common.codeless.PageUtil.PageLogicUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class CodeLessAbstractNoteReceivableImpl extends AbstractNoteReceivableImpl {

    public boolean isPackerAuto() {
        return true;
    }

    public boolean isParserAuto() {
        return true;
    }

    public String getStructIdPacker() {
        return getBizCode();
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return null;
    }


    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * The next tag is computed by PageLogicUtil from the reply only when needPage is TRUE; a null
     * or FALSE flag yields an empty tag.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        EBContext context = EBContext.getContext();
        // The definition is fetched only when the context holds none, so the first paging hook to
        // run loads it and the others reuse it. Each hook repeats the check because any of them
        // may be called first.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "noteReceivable", structId);
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            String nextPage = PageLogicUtil.getNextPage(codeless, rspStr, pageTag);
            return nextPage;
        }
        return "";
    }

    /**
     * Without paging, every reply counts as the last page, so a loop stops after one request.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "noteReceivable", structId);
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            boolean rtn = PageLogicUtil.isLastPage(codeless, rspStr, pageTag);
            return rtn;
        }
        return true;
    }

    /**
     * Returns the definition's firstPage when paging is on, otherwise "0", the same value as the
     * unpaged default.
     */
    public String getFirstPageTag() {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "noteReceivable", structId);
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            String firstPage = codeless.getFirstPage();
            return firstPage;
        }
        return "0";
    }

    /**
     * Boolean.TRUE.equals treats a null needPage as false, so an unset flag means no paging.
     */
    public boolean isNeedPage() {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "noteReceivable", structId);
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if (Boolean.TRUE.equals(isPage)) {
            return true;
        }
        return false;
    }


}
