/*
 * Queries legacy electronic notes for requests whose isNewECDS is not "0". pack picks the
 * transaction code from the request, stores it in transCode and builds one record holding the note
 * number, draft type and start index; configFactory and getBizCode read that stored code. Paging
 * works on start indexes: getNextPageTag adds CEBHelper.PAGE_SIZE, and isLastPage compares the tag
 * with SUMNUM. parse checks the header and turns each RespData element into a Detail.
 */
package kd.ebg.note.banks.ceb.dc.service.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 票据查询（一代电票）：持有票据（b2e016058）、票据详情（b2e016080）、待签收票据（按业务类型：03 提示收票 b2e016030，
 * 10 背书 b2e016036，20 提示付款 b2e016057）。每页 20 笔，页标志为起始笔号，查到总笔数 SUMNUM 为止。
 */
public class NoteDetailImpl extends AbstractNoteDetailImpl {

    /** 本次查询的交易码，组包时按请求确定 */
    private String transCode;

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // This is the inverse of the codeless routers' test, so a null flag matches here.
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据查询", "NoteDetailImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Uses the field rather than calling transCode(request). The field holds whatever the last
        // pack call on this instance stored and is null before any pack has run.
        CEBHelper.configFactory(factory, transCode);
        super.configFactory(factory);
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // The tag is a start index, so with a page size of 20 the tags run 1, 21, 41. A
        // non-numeric tag throws NumberFormatException.
        return String.valueOf(Integer.parseInt(pageTag) + CEBHelper.PAGE_SIZE);
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // Returns true once the tag passed in exceeds SUMNUM. With SUMNUM 45 and 20 per page, it
        // is false for 1, 21 and 41 and true for 61. A missing TransContent or a non-numeric
        // SUMNUM throws.
        Element content = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset()).getChild("TransContent");
        return Integer.parseInt(pageTag) > Integer.parseInt(content.getChildTextTrim("SUMNUM"));
    }

    /**
     * 页标志为起始笔号：持有票据按请求页号查询时，第 n 页从第 (n-1)*20+1 笔起
     */
    @Override
    public EBBankDetailResponse doBizHold(BankNoteDetailRequest request) {
        // Changes the request body in place, so the parent reads a start index. Page 3 becomes 41,
        // and page 1 stays 1.
        request.getBody().setPageNum((request.getBody().getPageNum() - 1) * CEBHelper.PAGE_SIZE + 1);
        return super.doBizHold(request);
    }

    private static String transCode(BankNoteDetailRequest request) {
        String subBizType = request.getHeader().getSubBizType();
        String tranType = request.getBody().getTranType();
        // Hold and info are decided by subBizType alone and take priority; tranType is consulted
        // only when subBizType is neither.
        if ("hold".equals(subBizType)) {
            return "b2e016058";
        } else if ("info".equals(subBizType)) {
            return "b2e016080";
        } else if ("03".equals(tranType)) {
            return "b2e016030";
        } else if ("10".equals(tranType)) {
            return "b2e016036";
        } else if ("20".equals(tranType)) {
            return "b2e016057";
        }
        // Reached when nothing matches, including a null tranType, which String.format writes as
        // "null" in the message.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持的查询类型%s。",
                "NoteDetailImpl_1", "ebg-note-banks-ceb-dc", new Object[0]), tranType));
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        transCode = transCode(request);
        Element root = CEBHelper.packHead(transCode);
        // The record carries a generated sequence number and the account number. The same request
        // fields go out for every page, and only StartIndex changes.
        Element data = CEBHelper.addRecord(root, Sequence.gen14Sequence(), request.getAcnt().getAccNo());
        CEBHelper.add(data, "BillNo", request.getBody().getNoteNo());
        CEBHelper.add(data, "DraftType", request.getBody().getDraftType());
        CEBHelper.add(data, "StartIndex", pageTag);
        return CEBHelper.toXml(root);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse head = CEBHelper.header(root);
        // A non-success code aborts the page with "code:message" instead of returning an empty
        // list.
        if (!CEBHelper.SUCCESS.equals(head.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(head.getResponseCode() + ":" + head.getResponseMessage());
        }
        List<Detail> details = new ArrayList<>();
        // A reply without RespData yields an empty list, while a missing TransContent throws. Each
        // field is copied as trimmed text, and getChildTextTrim returns null for an absent child,
        // so missing fields stay null.
        for (Element data : root.getChild("TransContent").getChildren("RespData")) {
            Detail detail = new Detail();
            detail.setNoteNo(data.getChildTextTrim("NoteNo"));
            detail.setDraftType(data.getChildTextTrim("DraftType"));
            detail.setAmount(data.getChildTextTrim("Amount"));
            detail.setIssueDate(data.getChildTextTrim("IssueDate"));
            detail.setDueDate(data.getChildTextTrim("DueDate"));
            detail.setDrawerAccNo(data.getChildTextTrim("DrawerAccNo"));
            detail.setDrawerAccName(data.getChildTextTrim("DrawerAccName"));
            detail.setDrawerCnapsCode(data.getChildTextTrim("DrawerCnapsCode"));
            detail.setPayeeAccNo(data.getChildTextTrim("PayeeAccNo"));
            detail.setPayeeAccName(data.getChildTextTrim("PayeeAccName"));
            detail.setPayeeCnapsCode(data.getChildTextTrim("PayeeCnapsCode"));
            detail.setAcceptorAccNo(data.getChildTextTrim("AcceptorAccNo"));
            detail.setAcceptorAccName(data.getChildTextTrim("AcceptorAccName"));
            detail.setAcceptorCnapsCode(data.getChildTextTrim("AcceptorCnapsCode"));
            detail.setHolderAccNo(data.getChildTextTrim("HolderAccNo"));
            detail.setTransferFlag(data.getChildTextTrim("TransferFlag"));
            detail.setNoteStatus(data.getChildTextTrim("NoteStatus"));
            detail.setCirStatus(data.getChildTextTrim("CirStatus"));
            detail.setBankRefKey(data.getChildTextTrim("BankRefKey"));
            detail.setGrdBag(data.getChildTextTrim("GrdBag"));
            details.add(detail);
        }
        return details;
    }
}
