/*
 * Fetches the endorsement-side records of one draft from the bank, page by page. getInfo packs a
 * request for the current page, sends it through the inherited doBussiness, and parses the CONTENT
 * entries into NoteSidesInfo. It then asks Page for the next tag, looping until the tag's flag is
 * "N". Tags have the form "pageNo_flag", and the page number is cut from the tag when packing.
 * Only behaviour types ET05, ET03 and ET04 are kept, becoming business codes 10, 18 and 19.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 背书信息查询
 */
public class EndorseInfoImpl extends AbstractNoteDetailImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Collects the records of every page into one list for the draft number, account and sub-range
     * given.
     */
    @Override
    public List<NoteSidesInfo> getInfo(String billNo, String accno, String subrange) {

        OutputStream os = null;
        List<NoteSidesInfo> list = new ArrayList<>();
        InputStream is = null;
        try {
            String rspStr = "";
            Page page = new Page();
            // Starts at tag "1_Y"; the do-while loop requests at least page 1 before any last-page
            // check.
            String pageTag = page.getFirstPageTag(); // 首页分页标签
            do {
                String rqstStr = packNoteInfoRequest(billNo, pageTag,accno,subrange);
                rspStr = doBussiness(rqstStr);
                list.addAll(parserNoteInfoResponse(rspStr));
                // Page re-reads the same response to build the next tag. For example, after "1_Y"
                // with MORE="Y" it returns "2_Y"; without more data it returns "2_N", which ends
                // the loop before page 2 is requested.
                pageTag = page.getNextPageTag(rspStr, pageTag);
            } while (!page.isLastPage(pageTag)); // 分页标签以N结尾即为最后一页
        }catch (Exception e) {
            // Any failure, including a non-zero status the parser rejects, is rethrown as a
            // service exception, so records already gathered from earlier pages are not returned.
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }

    /**
     * Builds the NEWEBBACKQUERYTRNRQ XML for one page: the page number and size go in RQBODY
     * attributes, and the draft number, account and sub-range go in child elements.
     */
    public String packNoteInfoRequest(String billNo, String pageTap,String accno,String subrange) {
        // The transaction id is today's date as yyyyMMdd followed by a generated sequence, making
        // it distinct per request.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBACKQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBBACKQUERYTRNRQ");
        JDomUtils.addChild(EBBACKQUERYTRNRQ, "TRNUID", TRNUID);
        // Takes the text before the first underscore as the page number, for example "3_Y" gives
        // "3"; a tag without an underscore would make substring fail.
        String pageNo = pageTap.substring(0, pageTap.indexOf("_"));
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBACKQUERYTRNRQ, "RQBODY", "PAGE", pageNo);
        // Page size is fixed at 100 entries per request.
        EBSIGNQUERYTRNRQ_RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "DRAFTNO", billNo);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", accno);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "DRAFTRANGE", subrange);
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    /**
     * Turns one response page into NoteSidesInfo records, checking the STATUS code before reading
     * RSBODY.
     */
    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) {

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBBACKQUERYTRNRS");
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // A CODE of 6421 yields an empty page rather than an error; Page treats the same code as
        // the last page, so the loop stops cleanly.
        if ("6421".equals(code)) {
            return new ArrayList<NoteSidesInfo>();
        }
        // Any other code besides "0" throws with the bank's MESSAGE text.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }
        List<NoteSidesInfo> result = new ArrayList<NoteSidesInfo>();
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        // A success response without RSBODY yields no records.
        if (RSBODY == null) {
            return result;
        }
        List contentList = RSBODY.getChildren("CONTENT");
        for (int i = 0; i < contentList.size(); i++) {
            NoteSidesInfo detail = new NoteSidesInfo();
            Element rs = (Element) contentList.get(i);

            String BUSINESSTYPE  = rs.getChildText("BEHAVETYPE");
            String SIGNDATE  = rs.getChildText("BEHAVEDATE");
            // REQINFO supplies the initiator's name and account, and RSPINFO supplies the
            // counterparty's.
            Element PROPSR  = rs.getChild("REQINFO");
            String PROPSRNAME  = PROPSR.getChildText("ACCTNAME");
            String PROPSRACCTID  = PROPSR.getChildText("ACCTID");
            Element RCVRR  = rs.getChild("RSPINFO");
            String RCVRRACCTID  = RCVRR.getChildText("ACCTID");
            String RCVRRNAME  = RCVRR.getChildText("ACCTNAME");
            String BANENDFLAG  = rs.getChildText("BANENDFLAG");
            detail.setInitiatorName(PROPSRNAME);
            detail.setInitiatorAcNo(PROPSRACCTID);
            detail.setOpponentName(RCVRRNAME);
            detail.setOpponentAcNo(RCVRRACCTID);
            // The sign date is set only when present, so an empty BEHAVEDATE leaves the record's
            // default.
            if (!StringUtils.isEmpty(SIGNDATE)) {
                detail.setSignDate(SIGNDATE);
            }
            // Resv1 numbers entries in reverse order within this page: with 3 CONTENT entries,
            // indexes 0, 1 and 2 get "3", "2" and "1". The count restarts on each page.
            detail.setResv1(contentList.size() - i + "");
            detail.setTransferFlag(BANENDFLAG);
            //票交所业务类型，10：背书 18:质押 19:质押解除
            if("ET05".equals(BUSINESSTYPE)){
                // Entries with any other behaviour type are dropped, though they still take a
                // place in the Resv1 numbering above.
                detail.setBusinessCode("10");
                result.add(detail);
            }else if("ET03".equals(BUSINESSTYPE)){
                detail.setBusinessCode("18");
                result.add(detail);
            }else if("ET04".equals(BUSINESSTYPE)){
                detail.setBusinessCode("19");
                result.add(detail);
            }

        }
        logger.info("获取到的背面数量：" + result.size());
        return result;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * match always returns false, and pack and parse return empty values; this class does its work
     * through getInfo, which builds and parses its own messages.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return "";
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        return Collections.emptyList();
    }
}
