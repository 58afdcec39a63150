/*
 * Queries notes awaiting endorsement sign-off on bank transaction b2e016036, paging by a start
 * record number that begins at 1 and steps by 20 until it passes SUMNUM. parserUtil rejects a
 * rights error and returns early on an empty result. Otherwise it lets the parent parse the list,
 * stamps every note with fixed status codes, and adds drawer and payee details from a separate
 * CodelessInfoImpl query. getSideImpl then fetches each note's back-side data through
 * CodelessBackInfo.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail.type;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.CodelessBackInfo;
import kd.ebg.note.banks.ceb.dc.service.codeless.detail.CodelessInfoImpl;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 背书待签收
 *
 */
public class EndorseNoteDetailImpl extends CodeLessAbstractNoteDetailImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e016036";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString(
                "背书待签收查询",
                "EndorseNoteDetailImpl_0",
                "ebg-note-banks-ceb-dc", new Object[0]
        );
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag counts records, so 1 becomes 21 and 21 becomes 41.
        int i = Integer.parseInt(pageTag);
        i = i + 20;
        return i + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        // The start number is compared with SUMNUM from TransContent, so with SUMNUM 30 the tag 21
        // is not last but 41 is.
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
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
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
    public String getDateStr(){
        return "yyyy-MM-dd";
    }

    @Override
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());

        // ReturnCode and error are looked up in no namespace, while TransContent below is looked
        // up in the root's namespace.
        String ReturnCode = root.getChildTextTrim("ReturnCode");

        // A reply reporting role.user_has_not_enough_rights ends the parse with an exception that
        // carries the bank's error text.
        if (StringUtils.isNotEmpty(ReturnCode) && "role.user_has_not_enough_rights".equals(ReturnCode)){
            String error = root.getChildTextTrim("error");
            throw EBExceiptionUtil.serviceException(error);
        }

        Namespace ns = root.getNamespace();
        Element transContent = root.getChild("TransContent", ns);
        String sumnum= transContent.getChildTextTrim("SUMNUM", ns);
        // A total of exactly 0 returns an empty list without calling the parent parser or the
        // detail query.
        if ("0".equals(sumnum)){
            List<Detail> result = new ArrayList<>(0);
            return result;
        }

        List<Detail> details = super.parserUtil(request,responStr);

        CodelessInfoImpl impl = new CodelessInfoImpl();
        BankNoteDetailRequest infoRequest = new BankNoteDetailRequest();
        // Every detail request reuses the incoming request's header and a single request object,
        // with a new body per note holding its note number and sub-range.
        infoRequest.setHeader(request.getHeader());
        for (Detail info : details){
            //状态默认为待签收
            info.setNoteStatus("CS03");
            // TF0302 is paired with CS03 as the circulation status for every note in this list.
            info.setCirStatus("TF0302");
            BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
            infoRequest.setBody(body);
            body.setNoteNo(info.getNoteNo());
            body.setSubRange(info.getSubRange());

            // This call has no try block, so a failure or an empty details list from the info
            // query aborts the whole parse instead of skipping the note.
            EBBankDetailResponse response = impl.doBiz(infoRequest);
            List<Detail> result = response.getDetails();
            Detail temp = result.get(0);
            // Only the drawer and payee account number, name, bank name and CNAPS code are copied
            // from the first returned detail, and all other fields keep their values from the list
            // parse.
            info.setDrawerAccNo(temp.getDrawerAccNo());
            info.setDrawerBankName(temp.getDrawerBankName());
            info.setDrawerCnapsCode(temp.getDrawerCnapsCode());
            info.setDrawerAccName(temp.getDrawerAccName());
            info.setPayeeCnapsCode(temp.getPayeeCnapsCode());
            info.setPayeeAccNo(temp.getPayeeAccNo());
            info.setPayeeAccName(temp.getPayeeAccName());
            info.setPayeeBankName(temp.getPayeeBankName());
        }
        return details;
    }

    @Override
    public boolean isCodelessSide() {
        return true;
    }

    @Override
    public String getStructIdSide() {
        return "b2e016081";
    }

    /**
     * 逐张查询票据的背面信息，查询失败的票据标记为出错
     */
    @Override
    public List<Detail> getSideImpl(List<Detail> details) {
        // One request and header, carrying the current account and the sub-type reply, serve every
        // note, and each pass builds a new body from the note's numbers and draft type. The first
        // reply detail's side info is stored on the note.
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
                List<NoteSidesInfo> noteSidesInfo = response.getDetails().get(0).getNoteSidesInfo();
                detail.setNoteSidesInfo(noteSidesInfo);
            } catch (Exception e) {
                detail.setIsNoteSidesError("Y");
            }
        }
        return details;
    }
}
