/*
 * Queries the bank for one note in transaction type 003, then, for each record the bank returns,
 * sends a follow-up 0114 message and turns its reply flag into payment and note states. pack takes
 * a login lock, writes a head carrying the session token and a body built from the first note, and
 * releases the lock in a finally block. parse reads the 0113 reply: a reply without the expected
 * transaction element, or with a code other than B001, marks every note unknown. Otherwise each
 * record drives a 0114 exchange, and parseMsg matches that reply to the note by comparing its memo
 * with the note's sequence.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.receive;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.NoteSendMsgHelper;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Also written into the head's trncod element, so the request names this transaction code.
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo noteReceivableInfo) {
        // Accepts every note without checking any field.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        connectionFactory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNotePayableRequest request, String transSeq) {
        // The lock is taken before the try so that the finally block always has an instance to
        // release, whether packing succeeds or throws.
        LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            // The token is read while the lock is held and goes into the head below.
            String token = la.getToken();
            /**获取报文头*/
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());
            JDomUtils.addChild(head, "token", token);

            /** 获取报文体*/
            Element trans = JDomUtils.addChild(root, "trans");
                Element trn = JDomUtils.addChild(trans, "trn-b2e0113-rq");
                    /** 每次只允许查询1笔*/
                    if (infos.size() > 1){
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔。", "QueryReceiveNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0]));
                    }
                    Element rq  = JDomUtils.addChild(trn, "b2e0113-rq");

                    // Fields not taken from the note are sent as empty elements rather than left
                    // out.
                    JDomUtils.addChild(rq, "ibknum", "");
                    JDomUtils.addChild(rq, "actacn", infos.get(0).getDrawerAccNo());
                    JDomUtils.addChild(rq, "draftno", infos.get(0).getBillNo());
                    JDomUtils.addChild(rq, "draweename", "");
                    JDomUtils.addChild(rq, "acceptorname", "");
                    JDomUtils.addChild(rq, "toname", "");
                    JDomUtils.addChild(rq, "drafttype", infos.get(0).getDraftType());
                    /** 交易类型*/
                    JDomUtils.addChild(rq, "transtype", "003");
                    /** 出票日期*/
                    Element datescope = JDomUtils.addChild(rq,"datescope");
                    JDomUtils.addChild(datescope, "from", "");
                    JDomUtils.addChild(datescope, "to", "");
                    /**到期日*/
                    if (infos.get(0).getDueDate() != null){
                        Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
                        JDomUtils.addChild(duedatescope, "from",infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                        JDomUtils.addChild(duedatescope, "to", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                    }
                    /**金额*/
                    if (infos.get(0).getAmount() != null) {
                        Element amountscope = JDomUtils.addChild(rq, "amountscope");
                        JDomUtils.addChild(amountscope, "from", infos.get(0).getAmount().toString());
                        JDomUtils.addChild(amountscope, "to", infos.get(0).getAmount().toString());
                    }
                    // The same fixed begnum and recnum values are sent on every query.
                    JDomUtils.addChild(rq, "begnum", "1");
                    JDomUtils.addChild(rq, "recnum", "50");


            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }finally {
            // Runs after root2String or after any exception, returning the login access taken at
            // the start of pack.
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        /** 解析报文*/
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0113-rs");
        // A reply without trn-b2e0113-rs is read as the bank's error envelope. Its code and
        // message are copied onto all notes as UNKNOWN, and the method returns before the token
        // check.
        if(trn == null) {
            //通信返回错误时的处理
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        String totalnum = trn.getChildTextTrim("totalnum");
        LoginAccess la = LoginAccessManager.searchLock();
        // Called with the response code before that code is judged, so even a failed reply passes
        // through the token check.
        la.checkTokenValid(rspcod);
        // B001 is the only code treated as success. Any other code leaves every note UNKNOWN with
        // the bank's code and message.
        if(!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0113-rs");
            int size = list.size();
            for(int i=0; i<size; ++i) {
                Element rs = (Element)list.get(i);
                List<Element> statusAll = rs.getChildren("status");
                // Each record is expected to hold at least two status elements. The first carries
                // the record's own code.
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String parseMsg = status02.getText();
                String another_rspcod = status01.getChildTextTrim("rspcod");
                String another_rspmsg = status01.getChildTextTrim("rspmsg");
                String draftNo = rs.getChildTextTrim("draftno");
                String msgseq = rs.getChildTextTrim("msgseq");
                // A failing record marks all notes UNKNOWN, but the loop goes on, so a later
                // record can overwrite that state.
                if(!"B001".equals(another_rspcod)) {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
                } else {
                    // 先发送提示收票信息
                        //发送提示收票报文,由于提示收票0114是紧接着0113使用。
                        String msg = new NoteSendMsgHelper().sendAndRecvMsg0114(msgseq, "003", infos.get(0).getDrawerAccNo());
                        // The 0114 exchange uses the record's msgseq, the same transaction type
                        // 003 as the query, and the first note's drawer account. Its reply is
                        // reduced to a flag by parseMsg.
                        String receiptOrNot = parseMsg(msg, infos.get(0).getSequence());
                        // notMatch, or any flag other than SU00, SU01, null or empty, leaves the
                        // notes' states unchanged. SU00 gives SUCCESS and SU01 gives FAIL, both
                        // with the outer response code.
                        if (!"notMatch".equals(receiptOrNot)) {
                            if ("SU00".equals(receiptOrNot)) {
                                //此时为签收成功。
                                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rspcod, ResManager.loadKDString("提示收票已签收", "QueryReceiveNotePayableImpl_2", "ebg-note-banks-boc-net", new Object[0]));
                                infos.get(0).setNoteStatus("030006");
                            }else if ("SU01".equals(receiptOrNot)){
                                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, ResManager.loadKDString("手动提示收票遭对方拒绝。", "QueryReceiveNotePayableImpl_3", "ebg-note-banks-boc-net", new Object[0]));
                                infos.get(0).setNoteStatus("020006");
                            }else if (receiptOrNot == null || receiptOrNot.equals("")){
                                /**
                                 * 此时为对方已提示收票，我行未处理。
                                 */
                                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, ResManager.loadKDString("提示收票待签收", "QueryReceiveNotePayableImpl_4", "ebg-note-banks-boc-net", new Object[0]));
                                infos.get(0).setNoteStatus("030001");
                            }
                        }
                }
            }
        }
        return infos;
    }

    /**
     * 解析0114返回状态：查询查看回执信息，签收或拒签
     * @param rsp 返回的xml
     * @param Sequence 用于匹配回执备注的流水号
     * @return 签收标志，不匹配或失败时为notMatch
     */
    private String parseMsg(String rsp, String Sequence) {
        Element root1 = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element trans1 = root1.getChild("trans");
        Element trn1 = trans1.getChild("trn-b2e0114-rs");
        Element status1 = trn1.getChild("status");
        String rspcod1 = status1.getChildTextTrim("rspcod");
        String rspmsg1 = status1.getChildTextTrim("rspmsg");
        LoginAccess la = LoginAccessManager.searchLock();
        // As in parse, the token check runs on the 0114 code before that code decides the result.
        la.checkTokenValid(rspcod1);
        if (! "B001".equals(rspcod1)) {
            return "notMatch";
        }
            Element rs1 = trn1.getChild("b2e0114-rs");
            List<Element> status = rs1.getChildren("status");
            Element status01 = status.get(0);
            String another_rspcod = status01.getChildTextTrim("rspcod");
            String another_rspmsg = status01.getChildTextTrim("rspmsg");
            // A second-level failure inside b2e0114-rs also yields notMatch, so the caller leaves
            // the note untouched.
            if (!"B001".equals(another_rspcod)){
                return "notMatch";
            }
            Element rerevinfo = rs1.getChild("rerevinfo");
            String rerevmemo = rerevinfo.getChildTextTrim("rerevmemo");
            String bacflg = rs1.getChildTextTrim("bacflg");


            // Sequence must not be null. A missing memo yields notMatch. For example, a note
            // sequence of S1 and a memo of S1 return bacflg, while a memo of S2 returns notMatch.
            if (!Sequence.equals(rerevmemo)){
                return "notMatch";
            }
            return bacflg;

    }




    @Override
    public int getBatchSize() {
        return 0;
    }
}
