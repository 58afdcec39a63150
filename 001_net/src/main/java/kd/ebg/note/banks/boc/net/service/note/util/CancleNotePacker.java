/*
 * Builds the bank's B2E XML messages for withdrawing a single payable or receivable note request.
 * Each entry method first sends a b2e0529 query keyed by account, bill number and serial number,
 * then takes the msgseq from the reply. It then builds a b2e0106 message from that msgseq and a
 * transtype derived from the operation code, but does not send it. Each packing method borrows a
 * LoginAccess from LoginAccessManager for its token and releases it in a finally block. The reply
 * parser passes the response code to the same manager for a token check.
 */
package kd.ebg.note.banks.boc.net.service.note.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNotePacker {
    public CancleNotePacker() {
    }

    /**
     * Takes exactly one note. More than one is rejected with a service exception, and an empty
     * list fails at get(0) with IndexOutOfBoundsException. The obssid must be non-empty, because
     * it becomes the serial in the b2e0529 query.
     */
    public String packPayableCancleInfo(List<NotePayableInfo> notePayableInfos) {
        if (notePayableInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("申请撤回单次请求最多为1笔。", "CancleNotePacker_0", "ebg-note-banks-boc-net", new Object[0]));
        } else {
            NotePayableInfo notePayableInfo = notePayableInfos.get(0);
            if (StringUtils.isEmpty(notePayableInfo.getObssid())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("网银流水号为空，请检查资金请求报文。", "CancleNotePacker_1", "ebg-note-banks-boc-net", new Object[0]));
            } else {
                String b2e0529Info = this.packb2e0529Info(notePayableInfo.getDrawerAccNo(), notePayableInfo.getBillNo(), notePayableInfo.getObssid());
                // The b2e0529 query is sent synchronously on a fresh helper. The raw reply is
                // parsed here, so a bank error stops the flow before any b2e0106 message is built.
                String result = (new NoteSendMsgHelper()).sendAndRecvMsg(b2e0529Info);
                String msgseq = this.parseb2e0529Response(result);
                // Returns the packed b2e0106 request string, not a bank response; the caller still
                // has to send it.
                return this.packb2e0106(notePayableInfo.getDrawerAccNo(), msgseq, notePayableInfo.getOperationCode());
            }
        }
    }

    /**
     * Same flow as the payable variant, except that the bank reference key is used as the serial
     * written into the obssid element.
     */
    public String packReceivableCancleInfo(List<NoteReceivableInfo> noteReceivableInfos) {
        if (noteReceivableInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("申请撤回单次请求最多为1笔。", "CancleNotePacker_0", "ebg-note-banks-boc-net", new Object[0]));
        } else {
            NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
            if (StringUtils.isEmpty(noteReceivableInfo.getBankRefKey())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("网银流水号为空，请检查资金请求报文。", "CancleNotePacker_1", "ebg-note-banks-boc-net", new Object[0]));
            } else {
                String b2e0529Info = this.packb2e0529Info(noteReceivableInfo.getDrawerAccNo(), noteReceivableInfo.getBillNo(), noteReceivableInfo.getBankRefKey());
                String result = (new NoteSendMsgHelper()).sendAndRecvMsg(b2e0529Info);
                String msgseq = this.parseb2e0529Response(result);
                return this.packb2e0106(noteReceivableInfo.getDrawerAccNo(), msgseq, noteReceivableInfo.getOperationCode());
            }
        }
    }

    /**
     * Builds the b2e0106 request that carries the msgseq from the b2e0529 reply. The ibknum
     * element is always written empty.
     */
    public String packb2e0106(String accNo, String msgseq, String operationCode) {
        // The lock is taken before the token is read, and the finally block releases it even if
        // building the XML throws.
        LoginAccess la = LoginAccessManager.searchLock();
        String result;
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0106");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0106-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0106-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "msgseq", msgseq);
            // Maps the operation code to a transtype; for example "10" gives C2, "18" gives E2 and
            // "02" gives A3. Any code outside the seven listed, including null, adds no transtype
            // element at all.
            if ("10".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "C2");
            } else if ("18".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "E2");
            } else if ("19".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "E5");
            } else if ("20".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "F2");
            } else if ("11".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "D2");
            } else if ("02".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "A3");
            } else if ("03".equals(operationCode)) {
                JDomUtils.addChild(rq, "transtype", "A7");
            }

            result = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

        return result;
    }

    /**
     * Extracts the msgseq from a b2e0529 reply. If the trans, trn-b2e0529-rs or status element is
     * absent, the next dereference throws NullPointerException.
     */
    public String parseb2e0529Response(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0529-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The token check runs before the success test, so it sees every response code, including
        // failures.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Only B001 counts as success. Any other code throws a service exception whose message
        // includes the bank's rspmsg.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票据标识号获取异常，%s。", "CancleNotePacker_3", "ebg-note-banks-boc-net", new Object[0]), rspmsg));
        } else {
            List<Element> list = trn.getChildren("b2e0529-rs");
            list.size();
            // Uses the first b2e0529-rs entry only; a reply without one throws
            // IndexOutOfBoundsException. If that entry has no msgseq child, the method returns
            // null.
            Element rs = list.get(0);
            String msgseq = rs.getChildText("msgseq");
            return msgseq;
        }
    }

    /**
     * Builds the b2e0529 request; billNo goes into draftno and the serial into obssid.
     */
    public String packb2e0529Info(String accNo, String billNo, String obssid) {
        LoginAccess la = LoginAccessManager.searchLock();
        String result;
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0529");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0529-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0529-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "draftno", billNo);
            JDomUtils.addChild(rq, "obssid", obssid);
            result = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

        return result;
    }
}
