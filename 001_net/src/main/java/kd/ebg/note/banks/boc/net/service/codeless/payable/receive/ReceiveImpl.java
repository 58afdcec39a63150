/*
 * Sends a prompt-to-receive request for one payable note to the bank's /B2EC/E2BServlet endpoint
 * and writes the bank's answer back onto the request's records. pack builds the b2e0692 XML from
 * the first record while holding a login access from LoginAccessManager, and releases that access
 * afterwards. parse reads the reply's header status first. Only when the header code is B001 does
 * it go on to each response entry, matched to records by draft number. States are set on the same
 * NotePayableInfo objects the request carried, and that list is returned; QueryPayableImpl is the
 * query class for follow-up.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.errorCode.CodeUtil;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class ReceiveImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0692";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票","ReceiveImpl_0", "ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        // The access object is obtained before the try so that the finally block releases it even
        // when packing throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
            // Only the first record is packed: one draft number, account, memo, sub-range and
            // batch sequence id. An empty list throws here.
            NotePayableInfo info = notePayableInfoList.get(0);
            String token;
            // A bank login id of "test" uses the fixed token "testToken" and does not ask the
            // login access for one.
            if("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = Packer.getHeader(token,this.getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0692-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            Element rq = JDomUtils.addChild(trn, "b2e0692-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            JDomUtils.addChild(rq, "draftno",info.getBillNo());
            JDomUtils.addChild(rq, "memo",info.getExplanation());
            JDomUtils.addChild(rq, "scbintvl",info.getSubRange());
            JDomUtils.addChild(rq,"insid",info.getBankBatchSeqId());
            // Serialised with the request context charset, the same charset parse uses to read the
            // reply.
            String requestStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return requestStr;
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0692-rs");
        // With no b2e0692 response node, the reply carries a generic error block instead. Its code
        // and message are recorded on every record with state UNKNOWN.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            Element status = trn.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            // The header code is passed to checkTokenValid on the login access before any state is
            // set.
            LoginAccessManager.searchLock().checkTokenValid(rspcod);
            String bankSeqNo;
            // Header classification works as follows. Codes that CodeUtil accepts as outer codes
            // for b2e0692 mark every record FAIL. Any other code except B001 marks them all
            // UNKNOWN. Only B001 leads to per-entry handling.
            if (CodeUtil.validateOuterCode(this.getBizCode(), rspcod)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
            } else if (!"B001".equals(rspcod)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            } else {
                List list = trn.getChildren("b2e0692-rs");
                int size = list.size();

                for (int i = 0; i < size; ++i) {
                    Element rs = (Element)list.get(i);
                    String draftno = rs.getChildTextTrim("draftno");
                    Element another_status = rs.getChild("status");
                    String another_rspcod = another_status.getChildTextTrim("rspcod");
                    String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                    bankSeqNo = rs.getChildText("obssid");

                    for (NotePayableInfo notePayableInfo : notePayableInfos) {
                        // A response entry is applied to each record whose bill number equals its
                        // draftno, and a draftno of 12345678910 is applied to every record. The
                        // entry's obssid, which is null if the element is absent, is copied into
                        // obssid, response serial number and bank reference key.
                        if (draftno.equals(notePayableInfo.getBillNo())||draftno.equals("12345678910")) {
                            notePayableInfo.setObssid(bankSeqNo);
                            notePayableInfo.setRspserialno(bankSeqNo);
                            notePayableInfo.setBankRefKey(bankSeqNo);
                            // Per-entry state: B001 or B266 gives SUBMITED, and B5002 or B5012
                            // with an empty obssid gives FAIL. Otherwise CodeUtil's inner-code
                            // check chooses between FAIL and UNKNOWN. For example, B5012 with no
                            // obssid fails outright, but B5012 with an obssid present goes to
                            // validateInnerCode.
                            if (!"B001".equals(another_rspcod)&&!"B266".equals(another_rspcod)) {
                                if (!StringUtils.isEmpty(bankSeqNo) || (!"B5002".equals(another_rspcod) && !"B5012".equals(another_rspcod))) {
                                    if (CodeUtil.validateInnerCode(this.getBizCode(), another_rspcod)) {
                                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                                    } else {
                                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                                    }
                                } else {
                                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod, another_rspmsg);
                                }
                            } else {
                                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
                            }
                        }
                    }
                }
            }
        }
        return notePayableInfos;
    }
}
