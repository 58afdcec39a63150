/*
 * Queries a bank's bill service with XML messages and turns the replies into Detail records. A
 * list request (trncod b2e0102) pages through bills 50 at a time, with begnum starting at 1. For
 * each accepted list entry, parse sends a separate single-bill request (b2e0103), and parseMsg
 * maps that reply and also fetches endorsement side info. doBiz sends "hold" requests through
 * doBizNoPage, which asks for one page and may resend it. Every other sub-type goes through
 * doBizWithPage, which loops pages until isLastPage says stop and then drops duplicate note
 * numbers. The "info" sub-type skips the list and asks b2e0103 directly for one note.
 */
package kd.ebg.note.banks.boc.net.service.note.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.boc.net.service.note.util.NoteSendMsgHelper;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    /**
     * Used for progress logging and for errors that are swallowed, such as a failed single-bill
     * lookup or a failed endorsement query.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    public NoteDetailImpl() {
    }

    public String getDeveloper() {
        return "";
    }

    /**
     * Written into the head's trncod by pack, so list requests and this class's business code
     * share one value.
     */
    public String getBizCode() {
        return "b2e0102";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "NoteDetailImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    /**
     * Accepts every request, so this class handles all note-detail requests routed to it, whatever
     * their content.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    /**
     * Every connection from this factory posts to this servlet path, for list, single-bill and
     * retry calls alike.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    public long getBankInterval() {
        return 0L;
    }

    public boolean isNeedPage() {
        return true;
    }

    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Moves begnum forward by the page size of 50 that pack requests in recnum, so tags run "1",
     * "51", "101" and so on. The response text is not read.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "" + (Integer.parseInt(pageTag) + 50);
    }

    /**
     * Decides whether doBizWithPage stops looping. A reply with no trn-b2e0102-rs element counts
     * as the last page. This is the case for the single b2e0103 reply of the "info" sub-type, so
     * that path sends exactly one request. The pageTag argument is not used.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0102-rs");
        if (trn == null) {
            return true;
        } else {
            Element status = trn.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            String totalnum = trn.getChildTextTrim("totalnum");
            // A reply without totalnum stops paging before the response code is checked or the
            // token is validated.
            if (StringUtils.isEmpty(totalnum)) {
                return true;
            } else {
                // The token check runs on every list reply that has totalnum, before the code
                // decides how paging continues.
                LoginAccessManager.searchLock().checkTokenValid(rspcod);
                // B001 and B003 end paging and B002 asks for another page. Any other code throws
                // with the bank's code and message, which aborts the whole loop.
                if (!"B001".equals(rspcod) && !"B003".equals(rspcod)) {
                    if ("B002".equals(rspcod)) {
                        return false;
                    } else {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询交易明细失败：%1$s %2$s。", "NoteDetailImpl_5", "ebg-note-banks-boc-net", new Object[0]), rspcod, rspmsg));
                    }
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Builds the request XML for one page. The login access from searchLock is released in finally
     * on every exit path, including the early "info" return and the exception for an unknown
     * tranType. This means each call must be paired with exactly one getToken and one release.
     */
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        BankNoteDetailRequestBody body = request.getBody();
        BankAcnt acnt = request.getAcnt();
        LoginAccess la = LoginAccessManager.searchLock();

        String token;
        try {
            token = la.getToken();
            Element root;
            Element rq;
            // The "info" sub-type builds a single-bill request for the body's note number with
            // query type I1 and an empty msgseq, instead of a list request.
            if ("info".equals(subBizType)) {
                String queryType = "I1";
                String draftno = request.getBody().getNoteNo();
                String actacn = request.getAcnt().getAccNo();
                String result = this.packerb2e0103("", queryType, draftno, actacn);
                return result;
            }

        root = BocNetUtils.createRoot();
        Element head = JDomUtils.addChild(root, "head");
        // termid, custid and cusopr come from the bank's configured parameters. trnid is generated
        // per request, and the token comes from the login access taken above.
        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
        JDomUtils.addChild(head, "trnid", Packer.getTrnid());
        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
        JDomUtils.addChild(head, "trncod", this.getBizCode());
        JDomUtils.addChild(head, "token", token);
        Element trans = JDomUtils.addChild(root, "trans");
        Element trn = JDomUtils.addChild(trans, "trn-b2e0102-rq");
        rq = JDomUtils.addChild(trn, "b2e0102-rq");
        JDomUtils.addChild(rq, "ibknum", ""); //可空
        JDomUtils.addChild(rq, "actacn", acnt.getAccNo());
        JDomUtils.addChild(rq, "payeeactn", ""); //可空

        String tranType = request.getBody().getTranType();
        // "hold" is checked first, so a hold request ignores tranType. Otherwise tranType picks
        // the querytype: 02 gives A4, 03 gives A8, 10 gives C3, 20 gives G1 and 19 gives E6. parse
        // repeats this same mapping when it builds follow-up requests.
        if ("hold".equals(subBizType)) {
            JDomUtils.addChild(rq, "querytype", "I1");
            JDomUtils.addChild(rq, "acttyp", "AP01");
        } else if ("02".equals(tranType)) {
            JDomUtils.addChild(rq, "querytype", "A4");
            JDomUtils.addChild(rq, "acttyp", "");
        } else if ("03".equals(tranType)) {
            JDomUtils.addChild(rq, "querytype", "A8");
            JDomUtils.addChild(rq, "acttyp", "");
        } else if ("10".equals(tranType)) {
            JDomUtils.addChild(rq, "querytype", "C3");
            JDomUtils.addChild(rq, "acttyp", "");
        } else if ("20".equals(tranType)) {
            JDomUtils.addChild(rq, "querytype", "G1");
            JDomUtils.addChild(rq, "acttyp", "");
        } else if ("19".equals(tranType)) {
            JDomUtils.addChild(rq, "querytype", "E6");
            JDomUtils.addChild(rq, "acttyp", "");
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询类型错误：tranType=%s。", "NoteDetailImpl_6", "ebg-note-banks-boc-net", new Object[0]), tranType));
        }

        // Only draft type, account and paging are filled in. The name, number, date, due date and
        // amount filters are sent empty.
        JDomUtils.addChild(rq, "drafttype", body.getDraftType());
        JDomUtils.addChild(rq, "draweename", "");
        JDomUtils.addChild(rq, "acceptorname", "");
        JDomUtils.addChild(rq, "toname", "");
        JDomUtils.addChild(rq, "draftno", "");

        Element datescope = JDomUtils.addChild(rq, "datescope");
        JDomUtils.addChild(datescope, "from", "");
        JDomUtils.addChild(datescope, "to", "");
        Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
        JDomUtils.addChild(duedatescope, "from", "");
        JDomUtils.addChild(duedatescope, "to", "");
        Element amountscope = JDomUtils.addChild(rq, "amountscope");
        JDomUtils.addChild(amountscope, "from", "");
        JDomUtils.addChild(amountscope, "to", "");
        // pageTag becomes begnum, the first record's position, and recnum fixes the page size at
        // 50. Page 1 is begnum "1" and page 3 is begnum "101".
        JDomUtils.addChild(rq, "begnum", pageTag);
        JDomUtils.addChild(rq, "recnum", "50");

        String msg = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return msg;
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * For list replies, parse makes one extra b2e0103 round trip per accepted entry, so one page
     * can cost up to 51 bank calls. The "info" branch wraps parseMsg's result in a one-element
     * list. That element can be null when parseMsg rejects the reply.
     */
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        String subBizType = request.getHeader().getSubBizType();
        List<Detail> result;
        if ("info".equals(subBizType)) {
            result = new ArrayList(1);
            // The empty msgseq means parseMsg leaves bankRefKey unset for "info" results.
            String msgseq = "";
            String accNo = request.getAcnt().getAccNo();
            Detail info = this.parseMsg(responseStr, request, msgseq, accNo);
            result.add(info);
            return result;
        }

        result = new ArrayList(16);
        request.getBody();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0102-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        String totalnum = trn.getChildTextTrim("totalnum");
        // A top-level B999 returns an empty page instead of failing. Codes other than B001, B002
        // and B003 throw with the bank's message.
        if ("B999".equals(rspcod)) {
            return result;
        }
        if (!"B001".equals(rspcod) && !"B003".equals(rspcod) && !"B002".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }
        // Each b2e0102-rs entry is expected to hold at least two status elements. The first
        // carries the entry's rspcod, and the text of the second is the bill status.
        List list = trn.getChildren("b2e0102-rs");
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Element rs = (Element) list.get(i);
            List<Element> statusAll = rs.getChildren("status");
            Element another_status = statusAll.get(0);
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            // One entry whose first status is not B001 throws and discards the whole page,
            // including bills already collected from earlier entries.
            if (!"B001".equals(another_rspcod)) {
                String rspmsg1 = another_status.getChildTextTrim("rspmsg");
                throw EBExceiptionUtil.serviceException(rspmsg1);
            } else {
                String billStatus = statusAll.get(1).getText();
                // Bills whose status text is "000000" or "000002" are skipped without a detail
                // query.
                if ("000000".equals(billStatus) || "000002".equals(billStatus)) {
                    continue;
                }
                String msgseq = rs.getChildText("msgseq");
                String draftno = rs.getChildText("draftno");
                String transtype = null;
                // Mirrors pack's querytype choice so that the single-bill query uses the same
                // query type as the list that produced the entry.
                if ("hold".equals(subBizType)) {
                    transtype = "I1";
                } else if ("02".equals(request.getBody().getTranType())) {
                    transtype = "A4";
                } else if ("03".equals(request.getBody().getTranType())) {
                    transtype = "A8";
                } else if ("10".equals(request.getBody().getTranType())) {
                    transtype = "C3";
                } else if ("19".equals(request.getBody().getTranType())) {
                    transtype = "E6";
                } else if ("20".equals(request.getBody().getTranType())) {
                    transtype = "G1";
                }

                String resultMsg = null;
                // Any failure in the single-bill round trip or its parsing is only logged, so that
                // bill is dropped and the remaining entries are still processed.
                try {
                    String reqMsg = this.packerb2e0103(msgseq, transtype, draftno, request.getAcnt().getAccNo());
                    NoteSendMsgHelper helper = new NoteSendMsgHelper();
                    resultMsg = helper.sendAndRecvMsg(reqMsg);
                    Detail info = this.parseMsg(resultMsg, request, msgseq, request.getAcnt().getAccNo());
                    // parseMsg returns null for a rejected reply, and such replies are left out of
                    // the result.
                    if (info != null) {
                        result.add(info);
                    }
                } catch (Exception e) {
                    this.logger.error("调用单笔明细查询发生异常", e);
                }
            }
        }
        return result;
    }

    /**
     * Maps one b2e0103 reply to a Detail. It returns null when trn-b2e0103-rs is missing, when the
     * top-level rspcod is not B001, or when the first status inside b2e0103-rs is not B001. The
     * reply must contain drawee, acceptor, toactn and endorseinfo elements, because each one is
     * read without a null check.
     */
    private Detail parseMsg(String resultMsg, BankNoteDetailRequest request, String msgseq, String accNo) {
        Detail detailInfo = new Detail();
        Element root = JDomUtils.string2Root(resultMsg, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0103-rs");
        if (trn == null) {
            return null;
        } else {
            Element status = trn.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            if (!"B001".equals(rspcod)) {
                return null;
            } else {
                Element rs = trn.getChild("b2e0103-rs");
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                String another_rspcod = status01.getChildTextTrim("rspcod");
                if (!"B001".equals(another_rspcod)) {
                    return null;
                } else {
                    String draftno = rs.getChildTextTrim("draftno");
                    String drafttype = rs.getChildTextTrim("drafttype");
                    detailInfo.setNoteNo(draftno);
                    detailInfo.setDraftType(drafttype);
                    // The business code is the request's tranType, not a value from the reply.
                    detailInfo.setBusinessCode(request.getBody().getTranType());
                    String amount = rs.getChildTextTrim("amount");
                    if (!StringUtils.isEmpty(msgseq)) {
                        detailInfo.setBankRefKey(msgseq);
                    }

                    // A missing or empty amount becomes "0". A non-numeric amount makes the
                    // BigDecimal constructor throw NumberFormatException.
                    if (StringUtils.isEmpty(amount)) {
                        detailInfo.setAmount((new BigDecimal("0")).toString());
                    } else {
                        detailInfo.setAmount((new BigDecimal(amount)).toString());
                    }

                    // The second status element's text is the bill status, the same value parse
                    // uses to skip bills.
                    detailInfo.setNoteStatus(statusAll.get(1).getText());
                    String date = rs.getChildTextTrim("date");
                    String duedate = rs.getChildTextTrim("duedate");
                    // The single "date" field fills both the issue date and the application date.
                    if (date != null) {
                        detailInfo.setIssueDate(date);
                        detailInfo.setApplicationDate(date);
                    }
                    if (duedate != null) {
                        detailInfo.setDueDate(duedate);
                    }

                    String transferflg = rs.getChildTextTrim("transferflg");
                    detailInfo.setTransferFlag(transferflg);
                    Element drawee = rs.getChild("drawee");
                    String actnam = drawee.getChildText("actnam");
                    String actacn = drawee.getChildText("actacn");
                    String ibknum = drawee.getChildText("ibknum");
                    String bknm = drawee.getChildText("bknm");
                    detailInfo.setDrawerAccName(actnam);
                    detailInfo.setDrawerAccNo(actacn);
                    detailInfo.setDrawerBankName(bknm);
                    detailInfo.setDrawerCnapsCode(ibknum);
                    Element acceptor = rs.getChild("acceptor");
                    String acc_actacn = acceptor.getChildText("actacn");
                    String acc_actnam = acceptor.getChildText("actnam");
                    String acc_bknum = acceptor.getChildText("ibknum");
                    String acc_bknm = acceptor.getChildText("bknm");
                    detailInfo.setAcceptorAccName(acc_actnam);
                    detailInfo.setAcceptorAccNo(acc_actacn);
                    detailInfo.setAcceptorBankName(acc_bknm);
                    detailInfo.setAcceptorCnapsCode(acc_bknum);
                    Element toactn = rs.getChild("toactn");
                    String pee_actacn = toactn.getChildText("actacn");
                    String pee_actnam = toactn.getChildText("actnam");
                    String pee_ibknum = toactn.getChildText("ibknum");
                    String pee_bknm = toactn.getChildText("bknm");
                    detailInfo.setPayeeAccName(pee_actnam);
                    detailInfo.setPayeeAccNo(pee_actacn);
                    detailInfo.setPayeeBankName(pee_bknm);
                    detailInfo.setPayeeCnapsCode(pee_ibknum);
                    Element endorseinfo = rs.getChild("endorseinfo");
                    String edpact = endorseinfo.getChildText("edpact"); //背书人账号 实际是申请人 开户
                    String edpname = endorseinfo.getChildText("edpname"); // 背书人名称
                    String edpbkn = endorseinfo.getChildText("edpbkn"); //背书人开户行  行内号
                    String edpbknm = endorseinfo.getChildText("edpbknm"); // 开户行名字
                    // Currency is always set to CNY; the reply is not consulted.
                    detailInfo.setCurrency("CNY");
                    String subBizType = request.getHeader().getSubBizType();
                    // Applicant fields are only filled outside "hold". For tranType "10" they come
                    // from the endorsement block, and for every other tranType they come from the
                    // drawee.
                    if (!"hold".equals(subBizType)) {
                        if (request.getBody().getTranType().equals("10")) {
                            detailInfo.setApplicantAcName(edpname);
                            detailInfo.setApplicantAcNo(edpact);
                            detailInfo.setApplicantBankName(edpbknm);
                            detailInfo.setApplicantBankCnaps(edpbkn);
                        }else {
                            detailInfo.setApplicantAcName(actnam);
                            detailInfo.setApplicantAcNo(actacn);
                            detailInfo.setApplicantBankName(bknm);
                            detailInfo.setApplicantBankCnaps(ibknum);
                        }

                        detailInfo.setBusinessCode(request.getBody().getTranType());
                    }

                    // The endorsement side query runs once per bill. If it fails, the detail is
                    // still returned, with isNoteSidesError set to "Y" and no side info.
                    try {
                        this.logger.info("开始进行背书联信息查询");
                        EndorseInfoImpl endorseInfo = new EndorseInfoImpl();
                        List<NoteSidesInfo> message = endorseInfo.getMessage(draftno, accNo);
                        detailInfo.setNoteSidesInfo(message);
                        this.logger.info("背书联信息查询完成");
                    } catch (Exception e) {
                        this.logger.info(draftno + "查询背面信息失败，", e);
                        detailInfo.setIsNoteSidesError("Y");
                    }

                    return detailInfo;
                }
            }
        }
    }

    /**
     * Builds a single-bill (b2e0103) request with the same head fields as pack. It takes and
     * releases its own login access in finally. msgseq identifies the list entry and is empty for
     * the "info" path.
     */
    private String packerb2e0103(String msgseq, String transtype, String draftno, String accNo) {
        LoginAccess la = LoginAccessManager.searchLock();

        String token;
        try {
            token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0103");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0103-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0103-rq");
            JDomUtils.addChild(rq, "ibknum", ""); //可空
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "querytype", transtype);
            JDomUtils.addChild(rq, "draftno", draftno);
            JDomUtils.addChild(rq, "msgseq", msgseq);

            String msg = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return msg;
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * Only the "hold" sub-type uses the single-page path with retries. Every other sub-type,
     * including "info", walks pages in doBizWithPage.
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        String subBizType = request.getHeader().getSubBizType();
        return "hold".equals(subBizType) ? this.doBizNoPage(request) : this.doBizWithPage(request);
    }

    /**
     * Asks for the single page named by the body's pageNum and reports through keepFlag whether
     * more pages exist. The caller then requests the next page itself.
     */
    public EBBankDetailResponse doBizNoPage(BankNoteDetailRequest request) {
        boolean successClose = false;

        try {
            int pageNo = request.getBody().getPageNum();
            // A pageNum of 0 is treated as page 1. begnum is (pageNo - 1) * 50 + 1, so page 1
            // starts at 1 and page 3 at 101.
            if (pageNo == 0) {
                pageNo = 1;
            }

            String page = String.valueOf((pageNo - 1) * 50 + 1);
            String requestStr = this.pack(request, page);
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);

            EBBankDetailResponse result;
            try {
                OutputStream outputStream = this.getOutputStream(connection);
                Throwable outputError = null;

                try {
                    this.send(outputStream, requestStr);

                    try {
                        InputStream inputStream = this.getInputStream(connection);
                        Throwable inputError = null;

                        try {
                            String responseStr = this.recv(inputStream);

                            String keepFlag;
                            Element root;
                            // at most two retries after the first query
                            boolean isRetry = this.isNeedRetry(request, responseStr);
                            if (isRetry) {
                                this.logger.info("第一次查询失败，将进行第二次查询");
                                // A retry resends the same request string, with its original trnid
                                // and token, through doBussiness.
                                responseStr = this.doBussiness(requestStr);
                                isRetry = this.isNeedRetry(request, responseStr);
                                if (isRetry) {
                                    this.logger.info("第二次查询失败，将进行第三次查询");
                                    responseStr = this.doBussiness(requestStr);
                                    isRetry = this.isNeedRetry(request, responseStr);
                                }
                            }

                            keepFlag = "1";
                            // parse runs on the last response received, whether or not the retries
                            // cleared the condition. Its single-bill queries may throw, and the
                            // outer catches wrap that as a service exception.
                            List<Detail> list = this.parse(request, responseStr);
                            root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
                            Element trans = root.getChild("trans");
                            Element trn = trans.getChild("trn-b2e0102-rs");
                            Element status = trn.getChild("status");
                            String rspcod = status.getChildTextTrim("rspcod");
                            if (isRetry) {
                                keepFlag = "0";
                            }

                            // keepFlag ends as "0" when the list rspcod is B002 and as "1"
                            // otherwise.
                            if ("B002".equals(rspcod)) {
                                keepFlag = "0";
                            } else {
                                keepFlag = "1";
                            }

                            EBBankDetailResponse response = new EBBankDetailResponse(list);
                            response.setKeepFlag(keepFlag);
                            result = response;
                        } catch (Throwable inputError2) {
                            inputError = inputError2;
                            throw inputError2;
                        } finally {
                            // Closes the input stream on every path. If the body already failed, a
                            // failure in close is attached to that error as suppressed, so the
                            // first error is not hidden.
                            if (inputStream != null) {
                                if (inputError != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable inputError3) {
                                        inputError.addSuppressed(inputError3);
                                    }
                                } else {
                                    inputStream.close();
                                }
                            }

                        }
                    } catch (Exception e) {
                        String logMsg = "";
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            logMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s。", "NoteDetailImpl_3", "ebg-note-banks-boc-net", new Object[0]), e.getMessage());
                        }

                        throw EBExceiptionUtil.serviceException(logMsg, e);
                    }
                } catch (Throwable outputError2) {
                    outputError = outputError2;
                    throw outputError2;
                } finally {
                    // Closes the output stream in the same way as the input stream above, keeping
                    // the first error and attaching a close failure to it as suppressed.
                    if (outputStream != null) {
                        if (outputError != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable outputError3) {
                                outputError.addSuppressed(outputError3);
                            }
                        } else {
                            outputStream.close();
                        }
                    }

                }
            } catch (Exception e) {
                String errorMsg = "";
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s。", "NoteDetailImpl_3", "ebg-note-banks-boc-net", new Object[0]), e.getMessage());
                }

                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }

            return result;
        } catch (EBServiceException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常。", "NoteDetailImpl_4", "ebg-note-banks-boc-net", new Object[0]), e);
        }
    }

    /**
     * Checks a list reply. It throws unless rspcod is B001, B002 or B003. It returns true only
     * when the first b2e0102-rs entry's first status has rspcod B999 and a message containing
     * "CDS.MZZZ". An empty entry list never asks for a retry.
     */
    public boolean isNeedRetry(BankNoteDetailRequest request, String responseStr) {
        request.getBody();
        boolean isRetry = false;
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0102-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        if (!"B001".equals(rspcod) && !"B003".equals(rspcod) && !"B002".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }
        List list = trn.getChildren("b2e0102-rs");
        if (list.isEmpty()) {
            return isRetry;
        }
        Element rs1 = (Element) list.get(0);
        List<Element> statusAll1 = rs1.getChildren("status");
        if (statusAll1.size() > 0) {
            Element another_status1 = statusAll1.get(0);
            String another_rspcod1 = another_status1.getChildTextTrim("rspcod");
            String rspmsgother1 = another_status1.getChildTextTrim("rspmsg");
            // 一切正常时返回：false
            // 查询失败需要重试时返回：true
            if ("B999".equals(another_rspcod1) && StringUtils.isNotEmpty(rspmsgother1)) {
                if (rspmsgother1.contains("CDS.MZZZ")) {
                    // 需要重试
                    isRetry = true;
                }
            }
        }

        return isRetry;
    }

    /**
     * Loops list pages from tag "1" until isLastPage is true, collecting every page's details. It
     * then keeps the first detail for each non-empty note number.
     */
    @Override
    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {
        List<Detail> list = new ArrayList();
        List<Detail> listResult = new ArrayList();
        Map<String, String> billKey = new HashMap();

        try {
            String pageTag = this.getFirstPageTag();
            String responseStr = "";

            do {
                // The process flag is advanced at each stage (pack, connection, connected, parse)
                // so the context shows how far the request got when a failure happens.
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = this.pack(request, pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = this.getConnectionFactory();
                IConnection connection = this.getConnection(factory);
                this.openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                OutputStream outputStream = this.getOutputStream(connection);
                Throwable outputError = null;

                try {
                    this.send(outputStream, requestStr);
                    InputStream inputStream = this.getInputStream(connection);
                    Throwable inputError = null;

                    try {
                        responseStr = this.recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        list.addAll(this.parse(request, responseStr));
                        // The next tag is computed before the loop condition runs, so isLastPage
                        // receives the advanced tag. isLastPage only reads the response, so this
                        // does not change the result.
                        pageTag = this.getNextPageTag(responseStr, pageTag);
                    } catch (Throwable inputError2) {
                        inputError = inputError2;
                        throw inputError2;
                    } finally {
                        if (inputStream != null) {
                            if (inputError != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable inputError3) {
                                    inputError.addSuppressed(inputError3);
                                }
                            } else {
                                inputStream.close();
                            }
                        }

                    }
                } catch (Throwable outputError2) {
                    outputError = outputError2;
                    throw outputError2;
                } finally {
                    // Closes the output stream for this page in the same way as the input stream,
                    // keeping the first error and attaching a close failure to it as suppressed.
                    if (outputStream != null) {
                        if (outputError != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable outputError3) {
                                outputError.addSuppressed(outputError3);
                            }
                        } else {
                            outputStream.close();
                        }
                    }

                }
            } while (!this.isLastPage(responseStr, pageTag));

            String noteno;
            // Details with an empty note number are dropped. For repeated note numbers only the
            // first occurrence is kept and later ones are logged. The map serves only as a
            // seen-set.
            for (Detail detail : list) {
                noteno = detail.getNoteNo();
                if (StringUtils.isEmpty(noteno)) {
                    continue;
                }

                if (!billKey.containsKey(noteno)) {
                    billKey.put(noteno, noteno);
                    listResult.add(detail);
                } else {
                    this.logger.info("billno  repeat" + noteno);
                }
            }

            EBBankDetailResponse response = new EBBankDetailResponse(listResult);
            return response;
        } catch (Exception e) {
            this.logger.error(e.getMessage());
            EBContext.getContext().setExceptionMsg(e);
            String logMsg = ResManager.loadKDString("待签收票据查询出现异常。", "NoteDetailImpl_7", "ebg-note-banks-boc-net", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                logMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常%s。", "NoteDetailImpl_8", "ebg-note-banks-boc-net", new Object[0]), e.getMessage());
            }

            throw EBExceiptionUtil.serviceException(logMsg, e);
        }
    }
}
