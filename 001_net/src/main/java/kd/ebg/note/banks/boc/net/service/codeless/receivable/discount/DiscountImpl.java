/*
 * Builds and parses the bank's b2e0694 discount request for a batch of receivable notes. pack
 * holds a login lock while it writes a header from bank parameters and the token. It then writes
 * one b2e0694-rq block per note, with account, draft, rate, acceptor, payee and amount details and
 * a fresh sequence number for each. parse first hands the reply to Parser.parserB2eError, then
 * classifies the outer status for all notes. When the outer code allows it, parse matches each
 * b2e0694-rs block to a note by bill number and sets that note's state and bank reference. match
 * returns false for every note.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.discount;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.codeless.errorCode.CodeUtil;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class DiscountImpl extends AbstractNoteReceivableImpl {


    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0694";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现","DiscountImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * The token argument is always replaced. The lock is released in the finally block even when a
     * missing discount rate aborts the batch.
     */
    public String pack(BankNoteReceivableRequest request, String token) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            if ("test".equals(EBContext.getContext().getBankLoginID())){
                token = "testToken";
            }else {
                token = loginAccess.getToken();
            }
            // Builds the header field by field from bank parameters, with trncod taken from
            // getBizCode and the token chosen above.
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);
            //body
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0694-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            // The request-level account is written as actacn in every note's block, whatever
            // account each note carries.
            BankAcnt acnt = request.getAcnt();
            // Blocks are written in list order. An empty list produces a request with a ceitinfo
            // element and no b2e0694-rq.
            for (int i = 0; i < noteReceivableInfos.size(); i++) {
                Element rq = JDomUtils.addChild(trn, "b2e0694-rq");
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
                JDomUtils.addChild(rq, "draftno", noteReceivableInfos.get(i).getBillNo());
                String subRange = noteReceivableInfos.get(i).getSubRange();
                // An empty or null sub-range is sent as "0".
                if (StringUtils.isEmpty(subRange)){
                    subRange = "0";
                }
                JDomUtils.addChild(rq, "scbintvl", subRange);
                JDomUtils.addChild(rq, "rdstyp", "RM00");
                // One note without a discount rate throws, and no part of the batch is serialized.
                if(noteReceivableInfos.get(i).getDisCountRate() == null){
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("贴现利率不能为空。"
                                    ,"DiscountImpl_1","ebg-note-banks-boc-net",new Object[0]));
                }
                BigDecimal rateBig = new BigDecimal(noteReceivableInfos.get(i).getDisCountRate());
                // The rate is divided by 100 and rounded half-up to six decimals. For example,
                // "2.35" becomes 0.023500.
                BigDecimal rate = rateBig.divide(new BigDecimal(100), 6, BigDecimal.ROUND_HALF_UP);
                JDomUtils.addChild(rq, "rdsrat", rate.toString());
                // The booking date is written as eight digits in yyyyMMdd form.
                JDomUtils.addChild(rq, "bookdate", noteReceivableInfos.get(i).getBookingDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                String payeeBankName = noteReceivableInfos.get(i).getPayeeBankName();
                // Only an isPayeeSameBank value of "1" gives ST02. Any other value, null included,
                // gives ST01.
                if("1".equals(noteReceivableInfos.get(i).getIsPayeeSameBank())){
                    JDomUtils.addChild(rq, "onlflg", "ST02");
                }else {
                    JDomUtils.addChild(rq, "onlflg", "ST01");
                }
                JDomUtils.addChild(rq, "memo", noteReceivableInfos.get(i).getExplanation());
                // An increase rate of "0" is sent as an empty element. Every other value is passed
                // through unchanged.
                JDomUtils.addChild(rq, "ratscl", "0".equals(noteReceivableInfos.get(i).getIncreaseRate()) ? "" : noteReceivableInfos.get(i).getIncreaseRate());
                Element entry = JDomUtils.addChild(rq, "entry");
                JDomUtils.addChild(entry, "toibkn",noteReceivableInfos.get(i).getAcceptorBankCnaps());
                JDomUtils.addChild(entry, "actacn", noteReceivableInfos.get(i).getAcceptorAccNo());
                JDomUtils.addChild(entry, "toname", noteReceivableInfos.get(i).getAcceptorAccName());
                Element inman = JDomUtils.addChild(rq, "inman");
                JDomUtils.addChild(inman, "inibkn",noteReceivableInfos.get(i).getPayeeBankCnaps());
                // The same-bank result comes from the bank version id and the payee bank name.
                // When it is "1", inactn is sent as "0" instead of the payee account number.
                String sameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), payeeBankName);
                if(sameBank.equals("1")){
                    JDomUtils.addChild(inman, "inactn", "0");
                }else {
                    JDomUtils.addChild(inman, "inactn", noteReceivableInfos.get(i).getPayeeAccNo());
                }
                JDomUtils.addChild(inman, "incnam", noteReceivableInfos.get(i).getPayeeAccName());
                String bustyp = "2";
                // Discount type "3" sends payinmode 1. Every other type sends 2.
                if("3".equals(noteReceivableInfos.get(i).getDiscountType())){
                    bustyp = "1";
                }
                JDomUtils.addChild(rq, "payinmode",bustyp);
                JDomUtils.addChild(rq, "discountamt", noteReceivableInfos.get(i).getAmount().toString());
                JDomUtils.addChild(rq,"transfermark",noteReceivableInfos.get(i).getTransferFlag());
                //交易流水号
                String sequence = Sequence.genSequence();
                JDomUtils.addChild(rq, "insid", sequence);
            }
            String string = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return string;
        } finally {
            loginAccess.unavailableRelease();
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0694-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // Outer codes that CodeUtil recognises for b2e0694 mark every note FAIL.
        if (CodeUtil.validateOuterCode("b2e0694", rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else {
            // Outer codes B001 and B054 both go on to per-note results. Any other unrecognised
            // code sets every note UNKNOWN, to be settled later by a query.
            if (!"B001".equals(rspcod) && !"B054".equals(rspcod)){
                //上送发送失败，查账给出状态
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            }else {
                // Each result block updates only the first note whose bill number equals its
                // draftno. A block with no matching note is ignored, and a note that no block
                // names keeps its earlier state.
                List children = trn.getChildren("b2e0694-rs");
                int childSize = children.size();
                for (int i = 0; i <childSize; i++) {
                    Element rs = (Element)children.get(i);
                    Element anotherStatus = rs.getChild("status");
                    String another_rspcod = anotherStatus.getChildTextTrim("rspcod");
                    String another_rspmsg = anotherStatus.getChildTextTrim("rspmsg");
                    String obssid = rs.getChildTextTrim("obssid");
                    String draftno = rs.getChildTextTrim("draftno");
                    OUT:for (NoteReceivableInfo info : noteReceivableInfos) {
                        if (!draftno.equals(info.getBillNo())){
                            continue OUT;
                        }
                        // The obssid is also stored as the bank reference key. This is the field
                        // that CancleReceivableImpl sends in its b2e0529 lookup.
                        info.setObssid(obssid);
                        info.setBankRefKey(obssid);
                        if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)){
                            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED,another_rspcod,another_rspmsg);
                        }else {
                            // As with a cancel, B5002 or B5012 means FAIL only when obssid is
                            // empty. Otherwise the CodeUtil inner-code check chooses FAIL or
                            // UNKNOWN.
                            if (StringUtils.isEmpty(obssid) && ("B5002".equals(another_rspcod) || "B5012".equals(another_rspcod))) {
                                EBGNoteReceivableUtils.setPaymentState(info,PaymentState.FAIL,another_rspcod,another_rspmsg);
                            }else {
                                if (CodeUtil.validateInnerCode("code", another_rspcod)) {
                                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, another_rspcod, another_rspmsg);
                                } else {
                                    EBGNoteReceivableUtils.setPaymentState(info,PaymentState.UNKNOWN,another_rspcod,another_rspmsg);
                                }
                            }
                        }
                        break OUT;
                    }
                }

            }
        }
        return noteReceivableInfos;

    }
}
