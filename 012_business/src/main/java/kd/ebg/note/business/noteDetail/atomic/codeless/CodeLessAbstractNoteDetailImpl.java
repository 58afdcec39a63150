/*
 * Supplies the note-detail query behaviour for banks set up through a codeless definition. It
 * accepts every request and reports packing and parsing as automatic, so pack and parse return
 * null. Paging is driven by a CodeLess record. Each paging method first puts that record on the
 * current EBContext if none is there, looking it up by bank version, the interface code
 * queryNoteDetail and the biz code, so later calls in the same context reuse it.
 */
package kd.ebg.note.business.noteDetail.atomic.codeless;

import java.util.List;

import kd.ebg.egf.common.codeless.PageUtil.PageLogicUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class CodeLessAbstractNoteDetailImpl extends AbstractNoteDetailImpl{

    /**
     * Accepts every request without looking at its content.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        return null;
    }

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
    public String getNextPageTag(String rspStr, String pageTag) {
        EBContext context = EBContext.getContext();
        // Any CodeLess already held by the context is used as is; only when none is set is one
        // fetched and stored, so the other paging methods find it there.
        if(context.getCodeLess() == null){
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion,"queryNoteDetail",getStructIdPacker());
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        // Boolean.TRUE.equals reads a null needPage flag as false, so an unset flag means a single
        // unpaged query.
        if(Boolean.TRUE.equals(isPage)){
            String nextPage = PageLogicUtil.getNextPage(codeless, rspStr,pageTag);
            return nextPage;
        }
        // Without paging the next page tag is an empty string.
        return "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        EBContext context = EBContext.getContext();
        if(context.getCodeLess() == null){
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion,"queryNoteDetail",getStructIdPacker());
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        if(Boolean.TRUE.equals(isPage)){
            return PageLogicUtil.isLastPage(codeless, rspStr,pageTag);
        }
        // An unpaged query finishes after its first response.
        return true;
    }

    @Override
    public String getFirstPageTag() {
        EBContext context = EBContext.getContext();
        if(context.getCodeLess() == null){
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion,"queryNoteDetail",getStructIdPacker());
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        // Paged queries start from the first-page tag in the configuration; unpaged ones use the
        // fixed tag "0".
        if(Boolean.TRUE.equals(isPage)){
            return codeless.getFirstPage();
        }
        return "0";
    }

    @Override
    public boolean isNeedPage() {
        EBContext context = EBContext.getContext();
        if(context.getCodeLess() == null){
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion,"queryNoteDetail",getStructIdPacker());
            context.setCodeLess(codeLess);
        }
        CodeLess codeless = context.getCodeLess();
        Boolean isPage = codeless.getNeedPage();
        // The result mirrors the needPage flag, with null read as false.
        if(Boolean.TRUE.equals(isPage)){
            return true;
        }
        return false;
    }
}
