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

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "notePayable", structId);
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

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "notePayable", structId);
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

    @Override
    public String getFirstPageTag() {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "notePayable", structId);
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

    @Override
    public boolean isNeedPage() {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            String structId = getStructIdPacker();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "notePayable", structId);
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
