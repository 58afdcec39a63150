/*
 * Builds the b2e0700 sign-in request for up to fifty notes and turns the bank's reply into payment
 * states. pack takes a token under the LoginAccessManager lock and writes one b2e0700-rq entry per
 * note. Each entry gets a transaction type mapped from its operation code and a freshly generated
 * sequence, and the lock is released in finally. parse checks the outer code against CodeUtil's
 * list and B001, then checks the inner code. It sets one state for the whole batch: FAIL, UNKNOWN
 * or SUBMITED.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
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

public class SignImpl extends AbstractNoteReceivableImpl {

    public SignImpl() {
        super();
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Points at QueryReceiveImpl, not the sibling QuerySignImpl, as the default query class.
     */
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0700";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通用签收", "SignImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted by this implementation.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String extra) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        LoginAccess la = LoginAccessManager.searchLock();
        // 若签收数量超过 50 笔，则不符合交易要求
        if (noteReceivableInfos.size() > 50) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("单次请求不能超过50笔。", "SignImpl_1", "ebg-note-banks-boc-net", new Object[0]));
        }
        try {
            String token;
            // A bank login ID of "test" sends the fixed string testToken in place of the lock's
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
            Element trn = JDomUtils.addChild(trans, "trn-b2e0700-rq");
            // One empty ceitinfo element is written ahead of all per-note entries.
            JDomUtils.addChild(trn, "ceitinfo");
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0700-rq");
                Element account = JDomUtils.addChild(rq, "account");
                // Every entry carries the request's account as actacn, while the rest of each
                // entry comes from that note's own fields.
                String drawerAccNo = request.getAcnt().getAccNo();
                String transtype = null;
                String code = noteReceivableInfos.get(i).getOperationCode();
                // Operation codes map to two-character bank types, e.g. "02" to A4 and "23" to H3.
                // Any other code throws, which aborts the whole batch, while the finally still
                // releases the lock.
                if ("02".equals(code)) {
                    transtype = "A4";
                } else if ("03".equals(code)) {
                    transtype = "A8";
                } else if ("10".equals(code)) {
                    transtype = "C3";
                } else if ("17".equals(code)) {
                    transtype = "B5";
                } else if ("18".equals(code)) {
                    transtype = "E3";
                } else if ("19".equals(code)) {
                    transtype = "E6";
                } else if ("20".equals(code)) {
                    transtype = "G1";
                } else if ("23".equals(code)) {
                    transtype = "H3";
                } else {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的签收业务类型，请检查transtype字段是否正确。",
                            "SignImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                }
                JDomUtils.addChild(account, "actacn", drawerAccNo);
                // A new sequence is generated per note and fills both insid and memo, so in a
                // batch of three notes each entry gets its own value.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "insid", sequence);
                JDomUtils.addChild(rq, "scbintvl", noteReceivableInfos.get(i).getSubRange());
                JDomUtils.addChild(rq, "transtype", transtype);
                // The note's bank reference key is sent as msgseq, and its sub-range and
                // other-info fields fill scbintvl and bacflg.
                String msgseq = noteReceivableInfos.get(i).getBankRefKey();
                JDomUtils.addChild(rq, "msgseq", msgseq);
                JDomUtils.addChild(rq, "bacflg", noteReceivableInfos.get(i).getOtherInfo());
                JDomUtils.addChild(rq, "memo", sequence);
                // asaddr and amount are sent as empty strings, and agrno as an element with no
                // text.
                JDomUtils.addChild(rq, "asaddr", "");
                JDomUtils.addChild(rq, "agrno");
                JDomUtils.addChild(rq, "amount", "");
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
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0700-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code is handed to the lock's token check before any state is chosen.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Order matters: a code that CodeUtil lists for b2e0700 becomes FAIL before the B001 test,
        // so listed codes never fall through to UNKNOWN.
        if (CodeUtil.validateOuterCode(getBizCode(), rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            // From here the outer code is B001, and the body's own status decides the outcome.
            Element brn = trn.getChild("b2e0700-rs");
            Element innerStatus = brn.getChild("status");
            String innerRspcod = innerStatus.getChildTextTrim("rspcod");
            String msgseq = brn.getChildTextTrim("msgseq");
            String obssid = brn.getChildTextTrim("obssid");
            // 回写 obssid 和 msgseq 到第一笔票据
            noteReceivableInfos.get(0).setObssid(obssid);
            noteReceivableInfos.get(0).setRspserialno(msgseq);
            // Inner B001 or B266 marks every note SUBMITED. The message is the localized template
            // filled with the outer code, which is B001 at this point.
            if ("B001".equals(innerRspcod) || "B266".equals(innerRspcod)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, String
                        .format(ResManager.loadKDString("%s已提交到银行。", "SignImpl_3", "ebg-note-banks-boc-net", new Object[0]), rspcod),
                        rspmsg);
            } else {
                // B5002 and B5012 count as FAIL only when the bank returned no obssid. With an
                // obssid they fall through to the CodeUtil check and, if not listed there, to
                // UNKNOWN.
                if (StringUtils.isEmpty(obssid) && ("B5002".equals(innerRspcod) || "B5012".equals(innerRspcod))) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, innerRspcod, rspmsg);
                } else if (CodeUtil.validateInnerCode("code", innerRspcod)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, innerRspcod, rspmsg);
                } else {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, innerRspcod, rspmsg);
                }
            }
        }
        // The same list from the request is returned with its states changed in place.
        return noteReceivableInfos;
    }
}
