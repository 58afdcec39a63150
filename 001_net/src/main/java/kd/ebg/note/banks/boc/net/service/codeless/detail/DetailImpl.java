/*
 * Queries one account's note list from the bank at /B2EC/E2BServlet, 50 records per request. The
 * paging state is a begin-number string: getFirstPageTag gives "1", getNextPageTag adds 50, and
 * isLastPage reads each response's totalnum and status code. For each usable record, parse runs a
 * nested DetailInfoImpl query by draft number and sub-range, then tags the first detail that query
 * returns. doBiz runs the paged query and then drops repeated note/sub-range pairs. pack holds the
 * search lock from LoginAccessManager only while it builds the request, and releases it in a
 * finally block.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

public class DetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "b2e0686";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据查询", "DetailImpl_2", "ebg-note-banks-boc-net");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Rejects every request, whatever its contents.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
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
     * Advances the begin number by the page size of 50 that pack sends as recnum, so "1" gives
     * "51" and then "101". A non-numeric tag throws NumberFormatException.
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        return "" + (Integer.parseInt(pageTag) + 50);
    }

    /**
     * Looks up the element named trn-b2e0686-rs directly. A response without that element counts
     * as the last page.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0686-rs");
        if (trn == null) {
            return true;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // 当totalnum >= 50 需要继续发一个请求，看能否再拿到50笔数据
        String totalnum = trn.getChildTextTrim("totalnum");
        // The status code is examined, and the token checked through the search lock, only when
        // totalnum is present and at least 50. An empty or smaller totalnum returns true without
        // reading rspcod; for example, a totalnum of 37 returns true at once. A non-numeric
        // totalnum throws NumberFormatException.
        if (!StringUtils.isEmpty(totalnum) && Integer.parseInt(totalnum) >= 50) {
            LoginAccessManager.searchLock().checkTokenValid(rspcod);
            if ("B001".equals(rspcod) || "B003".equals(rspcod)) {
                // Token有效，查询成功
                return true;
            } else if ("B002".equals(rspcod)) {
                // 交易执行成功，但查询结果为空
                return false;
            } else {
                // Any code other than B001, B002 or B003 aborts with the bank's code and message,
                // even though the page was already received.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询交易明细失败：%1$s %2$s。", "DetailImpl_0", "ebg-note-banks-boc-net"), rspcod, rspmsg));
            }
        } else {
            return true;
        }
    }

    /**
     * Builds the request XML for one page. pageTag becomes begnum and recnum is fixed at 50, which
     * matches the step in getNextPageTag.
     */
    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankNoteDetailRequestBody body = request.getBody();
        BankAcnt acnt = request.getAcnt();
        // The lock is obtained before the try so that the finally block can release it on every
        // path, including the exception thrown for an unknown tranType.
        LoginAccess la = LoginAccessManager.searchLock();
        String token;
        try {
            // A "test" login ID uses a fixed token instead of taking one from the lock.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            /****************** ROOT ******************/
            Element root = BocNetUtils.createRoot();

            /** HEAD 报文头 **/
            Element head = JDomUtils.addChild(root, "head");
            // Terminal, customer and operator IDs come from the bank parameters of the current
            // request context. trnid is generated by Packer on each call.
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);

            /** TRANS 交易段 **/
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-" + getBizCode() + "-rq");
            Element rq = JDomUtils.addChild(trn, getBizCode() + "-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", acnt.getAccNo());
            JDomUtils.addChild(rq, "payeeactn", ""); // 可选
            String tranType = request.getBody().getTranType();
            // 查询类型 DDA:A4  CCB:C3  CJB:E1  银承:A8  现金:E6  定存：电票:G1
            if ("02".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "A4");
            } else if ("03".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "A8");
            } else if ("10".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "C3");
            } else if ("20".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "G1");
            } else if ("19".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "E6");
            } else if ("18".equals(tranType)) {
                JDomUtils.addChild(rq, "querytype", "E1");
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询类型错误：tranType=%s。", "DetailImpl_1", "ebg-note-banks-boc-net"), tranType));
            }
            JDomUtils.addChild(rq, "acttyp", ""); // DDA 可不填
            JDomUtils.addChild(rq, "drafttype", body.getDraftType()); // 定存不适用
            JDomUtils.addChild(rq, "scbintvl");
            JDomUtils.addChild(rq, "draweename", "");
            JDomUtils.addChild(rq, "acceptorname", "");
            JDomUtils.addChild(rq, "toname", "");
            JDomUtils.addChild(rq, "draftno", "");
            Element datescope = JDomUtils.addChild(rq, "datescope");
            // Issue dates are sent only when both ends are set. If either one is null, both from
            // and to go out empty, so a range with only one end is never sent.
            if (body.getStartIssueDate() != null && body.getEndIssueDate() != null) {
                JDomUtils.addChild(datescope, "from", LocalDateUtil.formatDate(body.getStartIssueDate()));
                JDomUtils.addChild(datescope, "to", LocalDateUtil.formatDate(body.getEndIssueDate()));
            } else {
                JDomUtils.addChild(datescope, "from", "");
                JDomUtils.addChild(datescope, "to", "");
            }
            Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
            // Due dates follow the same rule: both ends or neither.
            if (body.getStartDueDate() != null && body.getEndDueDate() != null) {
                JDomUtils.addChild(duedatescope, "from", LocalDateUtil.formatDate(body.getStartDueDate()));
                JDomUtils.addChild(duedatescope, "to", LocalDateUtil.formatDate(body.getEndDueDate()));
            } else {
                JDomUtils.addChild(duedatescope, "from", "");
                JDomUtils.addChild(duedatescope, "to", "");
            }
            Element amountscope = JDomUtils.addChild(rq, "amountscope");
            JDomUtils.addChild(amountscope, "from", ""); // 可选
            JDomUtils.addChild(amountscope, "to", ""); // 可选
            JDomUtils.addChild(rq, "begnum", pageTag);
            JDomUtils.addChild(rq, "recnum", "50");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            // Releases the lock whether packing succeeds or throws.
            la.unavailableRelease();
        }
    }

    /**
     * Collects the details for one page. A top-level code of B999 yields an empty list, B001, B002
     * and B003 go on to the records, and any other code throws with the bank's message.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        List<Detail> result = new ArrayList<>(16);

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-" + getBizCode() + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        if ("B999".equals(rspcod)) {
            return result;
        } else if ("B001".equals(rspcod) || "B003".equals(rspcod) || "B002".equals(rspcod)) {
            // ok
        } else {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }

        /** 获取交易间信息 **/
        List list = trn.getChildren(getBizCode() + "-rs");
        int size = list.size();

        // Each record carries a list of status elements. The first holds the record's result code
        // and the second its bill status, so the record must contain at least two of them.
        for (int i = 0; i < size; i++) {
            Element rs = (Element) list.get(i);

            List<Element> statusAll = rs.getChildren("status");

            Element another_status = statusAll.get(0);
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");

            // B076 on any record aborts the whole page and discards the records already gathered.
            // B001 goes on, and any other code skips just this record.
            if ("B076".equals(another_rspcod)) {
                throw EBExceiptionUtil.serviceException(another_rspmsg);
            } else if ("B001".equals(another_rspcod)) {
                // ok
            } else {
                continue; // 跳过交易失败的信息，不记录
            }

            String billStatus = statusAll.get(1).getText();

            if ("CS06".equals(billStatus) || "CS05".equals(billStatus)) {
                continue; // 跳过清算中及已清算的票据
            }

            String msgseq = rs.getChildText("msgseq");
            String draftno = rs.getChildTextTrim("draftno");
            String scbintvl = rs.getChildTextTrim("scbintvl");
            String totalcount = rs.getChildTextTrim("totalcount");
            // A missing totalcount is stored as "0". totalcount and msgseq are written to the
            // running parameters once per record, before the nested query, so each record
            // overwrites the values left by the previous one.
            if (StringUtils.isEmpty(totalcount)) totalcount = "0";
            RequestContextUtils.setRunningParam("totalcount", totalcount);
            RequestContextUtils.setRunningParam("msgseq", msgseq);

            // The nested query uses a fresh request that shares this request's header. Its body
            // carries only the draft number, sub-range and tranType.
            DetailInfoImpl impl = new DetailInfoImpl();
            BankNoteDetailRequest infoRequest = new BankNoteDetailRequest();
            infoRequest.setHeader(request.getHeader());
            BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
            infoRequest.setBody(body);
            body.setSubRange(scbintvl); // 票据区间，反查所需，同一张票据
            body.setNoteNo(draftno);
            body.setTranType(request.getBody().getTranType());

            EBBankDetailResponse response = impl.doBiz(infoRequest);
            List<Detail> details = response.getDetails();

            // 设置grdBag和BankRefKey
            if (StringUtils.isEmpty(scbintvl) || "0".equals(scbintvl)) {
                details.get(0).setGrdBag("0");
            } else {
                details.get(0).setGrdBag("1");
            }
            details.get(0).setBankRefKey(msgseq);

            result.addAll(details);
        }

        return result;
    }

    /**
     * Runs the paged query, then keeps only the first detail for each note number plus sub-range
     * and preserves their order. A null sub-range counts as empty, so two details for note N1
     * without a sub-range keep the first and only log the second.
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        EBBankDetailResponse ebBankDetailResponse = super.doBizWithPage(request);
        Map<String, String> billKey = new HashMap<>();
        List<Detail> details = ebBankDetailResponse.getDetails();
        List<Detail> newDetails = new ArrayList<>(details.size());
        for (Detail detail : details) {
            String subRange = detail.getSubRange();
            if (subRange == null) {
                subRange = "";
            }
            String key = detail.getNoteNo() + subRange;
            if (billKey.containsKey(key)) {
                logger.info("明细重复===" + "票号" + detail.getNoteNo() + "==子票区间" + subRange);
                continue;
            }
            newDetails.add(detail);
            billKey.put(key, subRange);
        }
        return new EBBankDetailResponse(newDetails);
    }
}
