/*
 * Queries held notes on bank transaction b2e016058, paging by a starting record number that begins
 * at 1 and grows by 20 per page until it passes the SUMNUM total in the reply. doBizHold turns the
 * caller's page number into that start number before the parent class runs the query. getSideImpl
 * then fetches the back-side data for each returned note through CodelessBackInfo. Connection
 * settings are applied through CEBHelper before the parent's own configuration.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 持有票据查询
 */
public class CodelessHoldImpl extends CodeLessAbstractNoteDetailImpl {
    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016058";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("持有票据查询","CodelessHoldImpl_0",
                "ebg-note-banks-ceb-dc",new Object[0]);
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag is a record number, not a page index, so tag 1 yields 21 and 21 yields 41.
        int i = Integer.parseInt(pageTag);
        i = i + 20;
        return i + "";
    }

    /**
     * 配置交易的connect参数
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Paging stops once the current start number exceeds SUMNUM, so with SUMNUM 45 the tags 1,
        // 21 and 41 are not last but 61 is. The reply must contain TransContent with a numeric
        // SUMNUM.
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Namespace ns = root.getNamespace();
        Element transContent =  root.getChild("TransContent", ns);
        String sumnum =  transContent.getChildTextTrim("SUMNUM", ns);
        int sum = Integer.parseInt(sumnum);
        int i = Integer.parseInt(pageTag);
        if (i <= sum) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * 页标志为起始笔号：按请求页号查询时，第 n 页从第 (n-1)*20+1 笔起
     */
    @Override
    public EBBankDetailResponse doBizHold(BankNoteDetailRequest request) {
        // The request body is changed in place, so after this call its page number holds the start
        // record number rather than the page index.
        request.getBody().setPageNum((request.getBody().getPageNum() - 1) * CEBHelper.PAGE_SIZE + 1);
        return super.doBizHold(request);
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getDateStr(){
        return "yyyy-MM-dd";
    }

    /**
     * 向底层查询详情的接口
     */
    @Override
    public List<Detail> getSideImpl(List<Detail> details) {
        // One request and one header are reused for every note, and only the body is replaced on
        // each pass. The header carries the account from the current EBContext and the sub-type
        // reply.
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
                // Only the first returned detail's side info is kept. Any exception, including one
                // from an empty result list, marks this note with Y, and the loop moves on to the
                // next note.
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
