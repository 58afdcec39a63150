/*
 * Queries note details on bank transaction b2e016080 and gives b2e016081 as the structure id for
 * the back side. Connection settings are applied through CEBHelper first and then by the parent
 * class. getSideImpl walks the given notes and asks CodelessBackInfo for each note's back-side
 * data one at a time.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

/**
 * 票据详情查询--无码化
 */
public class CodelessInfoImpl extends CodeLessAbstractNoteDetailImpl {

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016080";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String getStructIdSide() {
        return "b2e016081";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr(){
        return "yyyy-MM-dd";
    }

    /**
     * 逐张查询票据的背面信息，查询失败的票据标记为出错
     */
    @Override
    public List<Detail> getSideImpl(List<Detail> details) {
        // A single request object and header serve all notes, and the header carries the account
        // from the current EBContext and the sub-type reply. Each pass swaps in a new body built
        // from the note's start number, end number, note number and draft type.
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        CodelessBackInfo impl = new CodelessBackInfo();
        BankHeader header = new BankHeader();
        header.setAcnt(EBContext.getContext().getAcnt());
        header.setSubBizType("reply");
        request.setHeader(header);
        for (Detail detail : details) {
            try {
                BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
                body.setStartNo(detail.getStartNo());
                body.setEndNo(detail.getEndNo());
                body.setNoteNo(detail.getNoteNo());
                body.setDraftType(detail.getDraftType());
                request.setBody(body);
                EBBankDetailResponse response = impl.doBiz(request);
                // Only the side info of the first detail in the reply is taken. An empty details
                // list throws inside the try, so that note also ends up flagged Y.
                List<NoteSidesInfo> noteSidesInfo = response.getDetails().get(0).getNoteSidesInfo();
                detail.setNoteSidesInfo(noteSidesInfo);
            } catch (Exception e) {
                detail.setIsNoteSidesError("Y");
            }
        }
        return details;
    }

    @Override
    public boolean isCodelessSide() {
        return true;
    }
}
