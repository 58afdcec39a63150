/*
 * Sets up a note payable plugin to run from codeless configuration instead of hand-written code.
 * Packing and parsing are flagged as automatic, and every note matches. Paging answers come from
 * the CodeLess record for the interface code "notePayable" and the struct id, which is the biz
 * code. That record is looked up once and held in the current EBContext, so all paging methods in
 * one context read the same configuration.
 */
package kd.ebg.note.business.notePayable.atomic.codeless;

import java.util.List;

import kd.ebg.egf.common.codeless.PageUtil.PageLogicUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class CodeLessAbstractNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    @Override
    public String getStructIdPacker() {
        return getBizCode();
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Returns null, as does parse below; isPackerAuto and isParserAuto above mark both steps
        // as automatic.
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /** the codeless config of this interface, loaded into the context on first use */
    private CodeLess codeLess() {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            // Loads only when the context holds no configuration yet; a configuration already
            // placed in the context by another step is reused as it is, whatever struct id it was
            // loaded for.
            context.setCodeLess(CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(context.getBankVersionID(), "notePayable", getStructIdPacker()));
        }
        return context.getCodeLess();
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        return isNeedPage() ? PageLogicUtil.getNextPage(codeLess(), rspStr, pageTag) : "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        return !isNeedPage() || PageLogicUtil.isLastPage(codeLess(), rspStr, pageTag);
    }

    @Override
    public String getFirstPageTag() {
        // Without paging the first tag is "0", and isLastPage returns true, so a page loop stops
        // after one exchange.
        return isNeedPage() ? codeLess().getFirstPage() : "0";
    }

    @Override
    public boolean isNeedPage() {
        return Boolean.TRUE.equals(codeLess().getNeedPage());
    }
}
