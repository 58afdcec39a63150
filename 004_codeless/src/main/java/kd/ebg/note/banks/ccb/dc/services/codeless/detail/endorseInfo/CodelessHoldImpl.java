/*
 * Queries the notes an account holds, page by page, and parses each page into Detail records. The
 * page tag starts at "1" and goes up by one per page. isLastPage reads the response XML to decide
 * when to stop. parserUtil drops CS06 and CS05 notes when the request's subBizType is "hold".
 * getSideImpl then sends one extra request per detail through NoteInfosImpl with subBizType
 * "reply" and attaches the returned side information to that detail.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/*
 * @desc 持票查询无码化
 *
 * */
public class CodelessHoldImpl extends CodeLessAbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessHoldImpl.class);

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "6WH273";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("\u6301\u7968\u67e5\u8be2","NoteDetailHoldImpl_0","ebg-note-banks-ccb-dc",new Object[0]);
    }

    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Parses the current tag as a decimal number and returns the next one as a string, so "3"
     * becomes "4"; a non-numeric tag makes parseInt throw NumberFormatException.
     */
    public String getNextPageTag(String rspStr, String currPageNo) {
        Integer page = Integer.parseInt(currPageNo);
        page++;
        return page + "";
    }

    public boolean isNeedPage() {
        return true;
    }

    /**
     * The stop decision uses CURR_TOTAL_PAGE from the response, not currPageNo. Paging ends on any
     * response code other than "000000", on an empty or "0" TOTAL_PAGE, or once CURR_TOTAL_PAGE
     * reaches TOTAL_PAGE. For example, "5" of "5" returns true and "3" of "5" returns false.
     */
    public boolean isLastPage(String rspStr, String currPageNo) {
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String TOTAL_PAGE ="";
        if("000000".equals(rspCode)){
            Element txBody = JDomUtils.getChildElement(root,"TX_INFO");
            TOTAL_PAGE = JDomUtils.getChildText(txBody,"TOTAL_PAGE");
            logger.info("\u603b\u9875\u6570\u4e3a" + TOTAL_PAGE);
            if (StringUtils.isEmpty(TOTAL_PAGE)|| "0".equals(TOTAL_PAGE)) {
                flag = true;
            }else {
                String curr_total_page = JDomUtils.getChildText(txBody,"CURR_TOTAL_PAGE");
                Integer pageTotalNum = Integer.parseInt(TOTAL_PAGE);
                // A missing or non-numeric CURR_TOTAL_PAGE makes parseInt throw
                // NumberFormatException.
                Integer page = Integer.parseInt (curr_total_page);
                flag = page >= pageTotalNum? true : false;
            }
        }else {
            flag = true;
        }
        return flag;
    }

    /**
     * One request and one header are shared by every call, and only the body changes per detail.
     * Each detail's NoteSidesInfo is replaced by that of the first detail in its response, so a
     * response with no details throws IndexOutOfBoundsException. An empty input list is returned
     * unchanged.
     */
    public List<Detail> getSideImpl(List<Detail> details) throws Exception{
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        NoteInfosImpl noteInfos = new NoteInfosImpl();
        BankHeader header = new BankHeader();
        header.setAcnt(EBContext.getContext().getAcnt());
        header.setSubBizType("reply");
        request.setHeader(header);
        for(Detail detail : details){
            BankNoteDetailRequestBody requestBody = new BankNoteDetailRequestBody();
            //bank上送的字段
            requestBody.setStartNo(detail.getStartNo());
            requestBody.setEndNo(detail.getEndNo());
            requestBody.setNoteNo(detail.getNoteNo());
            requestBody.setDraftType(detail.getDraftType());
            // The body is replaced each pass, so each call carries only the current detail's
            // range, note number and draft type.
            request.setBody(requestBody);
            EBBankDetailResponse EBBankDetailResponseNotes = noteInfos.doBiz(request);
            List<NoteSidesInfo> noteSidesInfoBank = EBBankDetailResponseNotes.getDetails().get(0).getNoteSidesInfo();
            detail.setNoteSidesInfo(noteSidesInfoBank);
        }
        return details;
    }

    public boolean isCodelessSide() {
        return true;
    }

    /**
     * 持票查询时过滤状态为CS06、CS05的票据
     */
    @Override
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        List<Detail> result = super.parserUtil(request, responStr);
        // Only "hold" queries are filtered; every other sub-business type gets the parent's list
        // unchanged.
        if(!"hold".equals(request.getHeader().getSubBizType())){
            return result;
        }
        if(result == null || result.size() == 0){
            return result;
        } else {
            // Matching details are copied into a new list rather than removed from the parent's
            // result.
            List<Detail> newResult = new ArrayList<>(1);
            for(Detail detail:result){
                if(!"CS06".equals(detail.getNoteStatus())&&!"CS05".equals(detail.getNoteStatus())){
                    newResult.add(detail);
                }
            }
            return newResult;
        }
    }
}
