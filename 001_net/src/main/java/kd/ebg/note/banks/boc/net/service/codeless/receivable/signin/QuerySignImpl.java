/*
 * Builds and reads the b2e0699 status query that follows a note sign-in, sent over the bank's XML
 * servlet. pack takes a login token under the lock from LoginAccessManager and fills a head of
 * bank parameters. It then fills a body from the account, a running message sequence and a
 * transaction type mapped from the first note's operation code, and releases the lock in finally.
 * parse walks the response's outer and inner status codes. Only when both allow it and the
 * returned draft number matches the first note does it copy the bank's draft, circulation and
 * transfer states onto that note.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QuerySignImpl extends AbstractQueryNoteReceivableImpl {

    public QuerySignImpl() {
        super();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0699";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收同步", "QuerySignImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Requests go to this path on the connection the factory builds; SignImpl uses the same
        // path.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String extra) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The lock is taken before the try, so the finally below hands it back even when building
        // the XML throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // A bank login ID of "test" sends the fixed string testToken instead of the lock's
            // token.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0699-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0699-rq");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
            // The message sequence comes from the running parameter statusMsgSeq, not from the
            // note, so it must be set before this query is packed.
            String msgSeq = RequestContextUtils.getRunningParam("statusMsgSeq");
            JDomUtils.addChild(rq, "msgseq", msgSeq);
            String transtype = null;
            String accno = request.getAcnt().getAccNo();
            // Only the first note's operation code is read, so the list must hold at least one
            // note; each accepted code gets a leading zero, e.g. "10" becomes "010".
            if ("02".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "002";
            } else if ("03".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "003";
            } else if ("10".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "010";
            } else if ("20".equals(noteReceivableInfos.get(0).getOperationCode())) {
                transtype = "020";
            }
            JDomUtils.addChild(rq, "transtype", transtype);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The list from the request is updated in place and returned, so the caller sees the same
        // objects with new states.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0699-rs");
        // 头状态
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code goes to the login lock's token check before any state is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Any outer code other than B001 marks every note UNKNOWN, and the body is not read.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            Element brn = trn.getChild("b2e0699-rs");
            // 体状态
            Element innerRsp = brn.getChild("status");
            String anotherCode = innerRsp.getChildTextTrim("rspcod");
            String anotherMessage = innerRsp.getChildTextTrim("rspmsg");
            // B001 and B054 are the only inner codes that let the draft fields be read; any other
            // marks all notes UNKNOWN with the outer code and message.
            if (!"B001".equals(anotherCode) && !"B054".equals(anotherCode)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            } else {
                String noteStatus = brn.getChildTextTrim("draftstatus");
                String blcrclsts = brn.getChildTextTrim("blcrclsts");
                String draftno = brn.getChildTextTrim("draftno");
                String transferflg = brn.getChildTextTrim("transferflg");
                // 查询结果不属于查询票据
                if (!draftno.equals(info.getBillNo())) {
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, rspcod, rspmsg);
                } else {
                    // 银行状态码 A 转换为 CS03
                    if ("A".equals(noteStatus)) {
                        noteStatus = "CS03";
                    }
                    // Status, circulation status and transfer flag are stored as the bank sent
                    // them, apart from the A rewrite above.
                    info.setNoteStatus(noteStatus);
                    info.setCirStatus(blcrclsts);
                    info.setTransferFlag(transferflg);
                }
            }
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
