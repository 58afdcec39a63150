/*
 * Submits draft issue requests to the bank's /B2EC/E2BServlet endpoint, choosing one of two
 * request formats by the first record's draft type. Records of type AC01 go through pack4Bank,
 * which builds a b2e0704 request with the drawer account once at transaction level and at most 50
 * entries. All other types go through pack4Business, which builds a b2e0685 request with a drawee
 * and an acceptor account in each entry. Both builders hold a login access while building, release
 * it in finally, and reject records whose auto-accept and auto-receive flags differ. parse repeats
 * the draft type test to choose response element names, then sets states on the incoming records
 * and returns them.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.register;

import java.time.format.DateTimeFormatter;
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

public class CodelessRegisterImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() { return 1; }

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
        return "b2e0704";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("银承出票","CodelessRegisterImpl_0", "ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Builds the head by hand. Terminal, customer and operator ids come from bank parameters, the
     * transaction id comes fresh from Packer, and the transaction code is b2e0685.
     */
    public String pack4Business(BankNotePayableRequest request, String extra) {
        LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            String token ;
            // A bank login id of "test" uses the fixed token "testToken"; any other id takes the
            // token from the login access.
            if("test".equals(EBContext.getContext().getBankLoginID())) {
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
            JDomUtils.addChild(head, "trncod", "b2e0685");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0685-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            int i;
            // One b2e0685-rq is written per record, in list order. The drawee account is read from
            // the first record for every entry, while insid, payee, acceptor, dates, amount and
            // flags come from entry i. insid is the bank detail sequence id that parse later
            // matches on.
            for(i = 0; i < infos.size(); ++i) {
                Element rq = JDomUtils.addChild(trn, "b2e0685-rq");
                Element drawee = JDomUtils.addChild(rq, "drawee");
                JDomUtils.addChild(drawee, "actacn", infos.get(0).getDrawerAccNo());
                JDomUtils.addChild(rq, "insid", infos.get(i).getBankDetailSeqId());
                Element toactn = JDomUtils.addChild(rq, "toactn");
                JDomUtils.addChild(toactn, "payeebankcnaps", infos.get(i).getPayeeBankCnaps());
                JDomUtils.addChild(toactn, "actacn", infos.get(i).getPayeeAccNo());
                JDomUtils.addChild(toactn, "actnam", infos.get(i).getPayeeAccName());
                JDomUtils.addChild(toactn, "toorgcode");
                Element acceptor = JDomUtils.addChild(rq, "acceptor");
                JDomUtils.addChild(acceptor, "acpbnk", infos.get(i).getAcceptorBankCnaps());
                JDomUtils.addChild(acceptor, "actorgcode");
                JDomUtils.addChild(acceptor, "actnam", infos.get(i).getAcceptorAccName());
                JDomUtils.addChild(acceptor, "actacn", infos.get(i).getAcceptorAccNo());
                // Dates are written as eight digits, year then month then day. The amount is
                // written as plain decimal text without an exponent, so a BigDecimal of 1E+3
                // becomes 1000.
                JDomUtils.addChild(rq, "bookdate", (infos.get(i)).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "duedate", (infos.get(i)).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "amount", (infos.get(i)).getAmount().toPlainString());
                JDomUtils.addChild(rq, "transferflg", infos.get(i).getTransferFlag());
                JDomUtils.addChild(rq, "memo", infos.get(i).getExplanation());
                // The check runs partway through each entry. A flag mismatch on any record throws
                // before serialisation, so no request string is returned, while the finally block
                // still releases the login access.
                this.checkRegister(infos.get(i));
                JDomUtils.addChild(rq, "autoacp", (infos.get(i)).getAutoAccept());
                JDomUtils.addChild(rq, "autorec", (infos.get(i)).getAutoReceive());
                JDomUtils.addChild(rq, "splitable", (infos.get(i)).getGrdBag());
            }
            String requestStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return requestStr;
        } finally {
            la.unavailableRelease();
        }
    }

    public String pack4Bank(BankNotePayableRequest request, String extra) {
        LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            // This path has no test-login branch: the token always comes from the login access.
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0704");
            JDomUtils.addChild(head, "token", token);
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0704-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            // The drawer account appears once, under the transaction, taken from the first record.
            Element drawee = JDomUtils.addChild(trn, "drawee");
            JDomUtils.addChild(drawee, "actacn", infos.get(0).getDrawerAccNo());
            int i;
            // More than 50 records raises a service exception. It is thrown inside the try, so the
            // login access is still released. With 50 records packing goes on; with 51 it stops
            // here.
            if (infos.size() > 50) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("出票不能超过50笔", "CodelessRegisterImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            for(i = 0; i < infos.size(); ++i) {
                Element rq = JDomUtils.addChild(trn, "b2e0704-rq");
                JDomUtils.addChild(rq, "insid", infos.get(i).getBankDetailSeqId());
                Element toactn = JDomUtils.addChild(rq, "toactn");
                JDomUtils.addChild(toactn, "payeebankcnaps", infos.get(i).getPayeeBankCnaps());
                JDomUtils.addChild(toactn, "actacn", infos.get(i).getPayeeAccNo());
                JDomUtils.addChild(toactn, "actnam", infos.get(i).getPayeeAccName());
                JDomUtils.addChild(toactn, "toorgcode");
                Element acceptor = JDomUtils.addChild(rq, "acceptor");
                JDomUtils.addChild(acceptor, "acpbnk", infos.get(i).getAcceptorBankCnaps());
                JDomUtils.addChild(acceptor, "actorgcode");
                JDomUtils.addChild(acceptor, "actnam", infos.get(i).getAcceptorAccName());
                JDomUtils.addChild(rq, "bookdate", (infos.get(i)).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "duedate", (infos.get(i)).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(rq, "amount", (infos.get(i)).getAmount().toPlainString());
                JDomUtils.addChild(rq, "transferflg", infos.get(i).getTransferFlag());
                // Each record gets a newly generated sequence stored on it. The sequence is not
                // written into the XML.
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "memo", infos.get(i).getExplanation());
                infos.get(i).setSequence(sequence);
                this.checkRegister(infos.get(i));
                JDomUtils.addChild(rq, "autoacp", (infos.get(i)).getAutoAccept());
                JDomUtils.addChild(rq, "autorec", (infos.get(i)).getAutoReceive());
                JDomUtils.addChild(rq, "splitable", (infos.get(i)).getGrdBag());
            }
            String requestStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return requestStr;
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        // Draft type AC01 selects the b2e0704 format and any other type selects b2e0685. Only the
        // first record's type is tested, so a mixed list is packed entirely in that record's
        // format. A null draft type throws a NullPointerException.
        if(infos[0].getDraftType().equals("AC01")){
            return this.pack4Bank(bankNotePayableRequest,extra);
        }
        return this.pack4Business(bankNotePayableRequest,extra);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        String bankCode1;
        String bankCode;
        String code="";
        // This repeats the test in pack, so the element names looked up belong to the transaction
        // that was sent. code is also the key passed to CodeUtil for outer and inner code checks.
        if(info.getDraftType().equals("AC01")){
            bankCode1 = "b2e0704-rs";
            bankCode = "trn-b2e0704-rs";
            code="b2e0704";
        }else{
            bankCode1 = "b2e0685-rs";
            bankCode = "trn-b2e0685-rs";
            code="b2e0685";
        }
        Element trn = trans.getChild(bankCode);
        // With no response node for the chosen transaction, the generic error block's code and
        // message are recorded on every record as UNKNOWN.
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
            // Header classification works as follows. Outer codes for the chosen transaction mark
            // all records FAIL. B001 or B054 lead to per-entry handling. Any other code marks all
            // records UNKNOWN.
            if (CodeUtil.validateOuterCode(code, rspcod)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
            } else if ("B001".equals(rspcod) ||"B054".equals(rspcod)) {
                List list = trn.getChildren(bankCode1);
                int size = list.size();

                for (int i = 0; i < size; ++i) {
                    Element rs = (Element)list.get(i);
                    String insid = rs.getChildTextTrim("insid");
                    Element another_status = rs.getChild("status");
                    String another_rspcod = another_status.getChildTextTrim("rspcod");
                    String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                    bankSeqNo = rs.getChildText("obssid");

                    for (NotePayableInfo notePayableInfo : notePayableInfos) {
                        // Entries are matched by insid against each record's bank detail sequence
                        // id, the value packed as insid. An insid of 12345678910 matches every
                        // record. The obssid, null if absent, is copied to obssid and response
                        // serial number only.
                        if (insid.equals(notePayableInfo.getBankDetailSeqId())||insid.equals("12345678910")) {
                            notePayableInfo.setObssid(bankSeqNo);
                            notePayableInfo.setRspserialno(bankSeqNo);
                            // Per-entry state: B001 or B266 gives SUBMITED, and B5002 or B5012
                            // with an empty obssid gives FAIL. Otherwise the inner-code check for
                            // code chooses between FAIL and UNKNOWN. For example, B5002 with an
                            // obssid present is not failed by the middle branch and falls to
                            // validateInnerCode.
                            if (!"B001".equals(another_rspcod)&&!"B266".equals(another_rspcod)) {
                                if (!StringUtils.isEmpty(bankSeqNo) || (!"B5002".equals(another_rspcod) && !"B5012".equals(another_rspcod))) {
                                    if (CodeUtil.validateInnerCode(code, another_rspcod)) {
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
            } else {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            }
        }
        return notePayableInfos;
    }

    /**
     * Requires the auto-receive flag to equal the auto-accept flag, compared with equals, and
     * throws a service exception otherwise. A null auto-receive flag throws a NullPointerException
     * instead.
     */
    private void checkRegister(NotePayableInfo notePayableInfo) {
        if(!notePayableInfo.getAutoReceive().equals(notePayableInfo.getAutoAccept())){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("自动承兑和自动出票必须保持一致","CodelessRegisterImpl_3", "ebg-note-banks-boc-net",new Object[0]));
        }
    }
}
