/*
 * Builds and reads the XML messages for endorsing receivable notes. pack takes the session token
 * under a login lock, writes a head plus one request element per note, and releases the lock in a
 * finally block. parse reads the overall status, then maps each per-draft result back onto the
 * request's notes by draft number and sets their payment state. Both methods build element names
 * from getBizCode, so request tags follow trn-<code>-rq and response tags follow trn-<code>-rs.
 * The notes list taken from the request is updated in place and returned.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.endorse;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.codeless.errorCode.CodeUtil;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class EndorseImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);


    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return (Class<? extends IQueryNoteReceivable>) (Class) QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * Transaction code written into trncod and used to build every request and response element
     * name, so changing it changes the whole message layout on both sides.
     */
    @Override
    public String getBizCode() {
        return "b2e0701";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书", "EndorseImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    /**
     * Accepts every note, so no note is filtered out by its content.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String bizParam) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The lock is taken before the try. It is released in finally only after it has been
        // obtained, and it is released even if building the XML throws.
        LoginAccess la = LoginAccessManager.searchLock();
        String token;
        try {
            // A bank login ID of "test" skips the session and sends the fixed token "testToken",
            // so packing works without a logged-in session.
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
            JDomUtils.addChild(head, "trncod", this.getBizCode());
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-" + this.getBizCode() + "-rq");
            // ceitinfo is written as an empty element.
            JDomUtils.addChild(trn, "ceitinfo");

            // Writes one <code>-rq element per note, in list order. An empty list produces a
            // request with only the head and an empty trn element.
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, this.getBizCode() + "-rq");//添加一条背书数据
                // insid carries the note's own bank detail sequence ID.
                JDomUtils.addChild(rq, "insid", noteReceivableInfos.get(i).getBankDetailSeqId());
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "actacn", request.getAcnt().getAccNo());
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                JDomUtils.addChild(rq, "scbintvl", noteReceivableInfos.get(i).getSubRange());
                JDomUtils.addChild(rq, "amount", noteReceivableInfos.get(i).getAmount().toPlainString());
                // The payee's CNAPS code, account and name go under endorseinfo. The endorsing
                // account is written separately under account.
                Element endorseinfo = JDomUtils.addChild(rq, "endorseinfo");
                JDomUtils.addChild(endorseinfo, "cnaps", noteReceivableInfos.get(i).getPayeeBankCnaps());
                JDomUtils.addChild(endorseinfo, "actacn", noteReceivableInfos.get(i).getPayeeAccNo());
                JDomUtils.addChild(endorseinfo, "actnam", noteReceivableInfos.get(i).getPayeeAccName());
                JDomUtils.addChild(rq, "transferflg", noteReceivableInfos.get(i).getTransferFlag());
                JDomUtils.addChild(rq, "memo", noteReceivableInfos.get(i).getExplanation());
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Bank-level errors are handled by Parser.parserB2eError before trans is read. After that
        // call, the code expects trans, the trn response and its status to be present.
        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-" + this.getBizCode() + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        LoginAccess la = LoginAccessManager.searchLock();
        // The overall response code is handed to the login session before any note state is set.
        la.checkTokenValid(rspcod);
        //如果是系统性错误，直接将数据改为失败
        if (CodeUtil.validateOuterCode(this.getBizCode(), rspcod)) {//描述：已取得结果的总状态为fail
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else {//描述：报文验证通过,解析报文内容
            if (!"B001".equals(rspcod)) {//根据业务码，报文解析不通过,转为未知
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            } else {
                // Each <code>-rs child is one per-draft result. A result whose draftno matches no
                // note is skipped by the labelled continue, and notes that get no result keep
                // their prior state.
                List list = trn.getChildren(this.getBizCode() + "-rs");
                int size = list.size();
                rsLoop:
                for (int i = 0; i < size; i++) {
                    Element rs = (Element) list.get(i);
                    Element anotherStatus = rs.getChild("status");
                    String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                    String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");
                    String obssid = rs.getChildTextTrim("obssid");
                    String draftno = rs.getChildTextTrim("draftno");
                    Iterator iterator = noteReceivableInfos.iterator();
                    NoteReceivableInfo noteReceivableInfo;
                    // only the first note with a matching draft number gets this result
                    do {
                        if (!iterator.hasNext()) {
                            continue rsLoop;
                        }
                        noteReceivableInfo = (NoteReceivableInfo) iterator.next();
                    } while (!draftno.equals(noteReceivableInfo.getBillNo()));

                    // obssid is stored both as the bank reference key and as the obssid, even when
                    // it is empty.
                    noteReceivableInfo.setBankRefKey(obssid);
                    noteReceivableInfo.setObssid(obssid);
                    // Per-draft mapping: B053 fails, and B001 or B266 count as submitted. B5002 or
                    // B5012 with an empty obssid fail; any other code fails if CodeUtil lists it
                    // as an inner code and otherwise becomes UNKNOWN. For example, B5012 with an
                    // obssid present skips the empty-obssid branch and is decided by
                    // validateInnerCode.
                    if ("B053".equals(another_rspcod)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                    } else if (!"B001".equals(another_rspcod) && !"B266".equals(another_rspcod)) {
                        if (StringUtils.isEmpty(obssid) && ("B5002".equals(another_rspcod) || "B5012".equals(another_rspcod))) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else if (CodeUtil.validateInnerCode("code", another_rspcod)) {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                        }
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                    }
                }
            }
        }
        return noteReceivableInfos;
    }
}
