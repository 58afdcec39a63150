/*
 * Fetches the endorsement history printed on the back of one note from /B2EC/E2BServlet,
 * identified by account, draft number and sub-range. pack builds the request while holding the
 * search lock from LoginAccessManager and releases it in a finally block. parse turns the response
 * into a single Detail whose sides list holds one entry per successful endorsement record.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "b2e0702";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票面背面信息查询", "EndorseInfoImpl_4", "ebg-note-banks-boc-net");
    }


    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * pageTag is not used. The request carries only the account number and the body's note number
     * and sub-range.
     */
    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        // The lock is obtained outside the try so that the finally block always has it to release.
        // A "test" login ID gets a fixed token instead of one from the lock.
        LoginAccess la = LoginAccessManager.searchLock();
        String token;

        try {
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            //****************** ROOT ******************/
            Element root = BocNetUtils.createRoot();

            /** HEAD 报文头 **/
            Element head = JDomUtils.addChild(root, "head");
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
            // Here actacn sits inside an account element, unlike the flat layout used by the list
            // query in DetailImpl.
            Element account = JDomUtils.addChild(rq, "account");
            JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            JDomUtils.addChild(rq, "draftno", request.getBody().getNoteNo());
            JDomUtils.addChild(rq, "scbintvl", request.getBody().getSubRange());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * Top-level codes B001, B002 and B003 are accepted; any other code throws with the bank's
     * message.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        List<Detail> res = new ArrayList<>(1);

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-" + getBizCode() + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        if ("B001".equals(rspcod) || "B003".equals(rspcod) || "B002".equals(rspcod)) {
            // ok
        } else {
            throw EBExceiptionUtil.serviceException(rspmsg);
        }
        String totalnum = trn.getChildTextTrim("totalnum");
        // The result always holds exactly one Detail, added before the totalnum check. A totalnum
        // of "0" therefore returns that Detail with no sides info set.
        Detail detail = new Detail();
        res.add(detail);
        if ("0".equals(totalnum)) {
            return res;
        }
        List list = trn.getChildren(getBizCode() + "-rs");
        int size = list.size();
        List<NoteSidesInfo> result = new ArrayList<>(size);
        // resv1 counts down from size minus one and decrements only for entries that are kept.
        // With three records all kept, the values are "2", "1", "0"; if the middle record is
        // skipped, they are "2", "1".
        int sort = size - 1;
        for (int i = 0; i < size; i++) {
            Element rs = (Element) list.get(i);

            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");

            // Records whose own status is not B001 are dropped, and they do not consume a resv1
            // number.
            if ("B001".equals(another_rspcod)) {
                // ok
            } else {
                continue; // 跳过交易失败的信息，不记录
            }

            String transtype = rs.getChildTextTrim("transtype");
            // Only transtype "001" produces an entry. A record with no transtype element fails on
            // this equals call.
            if (transtype.equals("001")) { // 背书

                NoteSidesInfo infoDetail = new NoteSidesInfo();
                String applyname = rs.getChildTextTrim("applyname");
                String signame = rs.getChildTextTrim("signame");
                String transferflg = rs.getChildTextTrim("transferflg");
                String reqdat = rs.getChildTextTrim("reqdat");

                infoDetail.setInitiatorName(applyname);
                infoDetail.setOpponentName(signame);
                infoDetail.setSignDate(reqdat);
                infoDetail.setTransferFlag(transferflg);
                infoDetail.setResv1(sort-- + "");
                // Every entry gets business code "10".
                infoDetail.setBusinessCode("10");
                result.add(infoDetail);
            }
        }

        // The list is attached even when it is empty, for example when no record had transtype
        // "001".
        detail.setNoteSidesInfo(result);
        return res;
    }
}
