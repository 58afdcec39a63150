/*
 * Queries the bank for the prompt-acceptance status of a single payable note with transaction
 * b2e0113. For each successful record it runs a follow-up b2e0114 query through NoteSendMsgHelper.
 * pack builds the request XML with a login token taken from LoginAccessManager and releases that
 * access afterwards. parse reads the reply and writes payment state and note status into the
 * request's own NotePayableInfo list. parseMsg reads each follow-up reply and yields the sign flag
 * only when the acceptor memo equals the note's sequence.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.accept;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is used as trncod in the head and in the trn-b2e0113 element names that
        // pack and parse build and read.
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-boc-net");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note is accepted here, so no filtering by note content happens in this class.
        return true;
    }

    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        // The access is released in the finally block whether packing returns or throws, including
        // when the size check below throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            // 报文根节点
            Element root = BocNetUtils.createRoot();
            // head
            Element head = JDomUtils.addChild(root, "head");
            // 交易终端编号
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            // 交易流水号
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            // 客户编号
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            // 操作员号
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            // 交易代码
            JDomUtils.addChild(head, "trncod", "b2e0113");
            // 登录令牌
            JDomUtils.addChild(head, "token", token);

            // trans
            Element trans = JDomUtils.addChild(root, "trans");

            // trn-b2e0113-rq
            Element trn = JDomUtils.addChild(trans, "trn-b2e0113-rq");

            // At most one note per request; an empty list passes this check but then fails at the
            // first infos.get(0) with an index exception.
            if(infos.size() > 1){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔。", "QueryAcceptNotePayableImpl_1", "ebg-note-banks-boc-net"));
            }

            // b2e0113-rq
            Element rq = JDomUtils.addChild(trn, "b2e0113-rq");

            JDomUtils.addChild(rq, "ibknum", "");
            // 结算账号
            JDomUtils.addChild(rq, "actacn", infos.get(0).getDrawerAccNo());
            // 票据号码
            JDomUtils.addChild(rq, "draftno", infos.get(0).getBillNo());
            // 出票人
            JDomUtils.addChild(rq, "draweename", infos.get(0).getDrawerAccName());
            // 承兑人
            JDomUtils.addChild(rq, "acceptorname", infos.get(0).getAcceptorAccName());
            // 收款人
            JDomUtils.addChild(rq, "toname", infos.get(0).getPayeeAccName());
            // 票据种类
            JDomUtils.addChild(rq, "drafttype", infos.get(0).getDraftType());
            // 交易类型，固定填002
            JDomUtils.addChild(rq, "transtype", "002");

            // 签发日期
            Element datescope = JDomUtils.addChild(rq, "datescope");
            // The issue date range is always sent with both bounds empty.
            JDomUtils.addChild(datescope, "from", "");
            JDomUtils.addChild(datescope, "to", "");
            // 到期日期
            if (infos.get(0).getDueDate() != null) {
                Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
                JDomUtils.addChild(duedatescope, "from", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(duedatescope, "to", infos.get(0).getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            }

            // 票据金额
            if (infos.get(0).getAmount() != null) {
                Element amountscope = JDomUtils.addChild(rq, "amountscope");
                JDomUtils.addChild(amountscope, "from", infos.get(0).getAmount().toString());
                JDomUtils.addChild(amountscope, "to", infos.get(0).getAmount().toString());
            }

            // 当前页
            JDomUtils.addChild(rq, "begnum", "1");
            // 每页查询上限
            JDomUtils.addChild(rq, "recnum", "50");
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());

        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * Updates the NotePayableInfo objects of the request in place and returns that same list.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0113-rs");
        // With no b2e0113 reply element, the bank sent its error envelope instead, and that status
        // code and message mark every info UNKNOWN.
        if (trn == null){
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod"); //返回码
            String rspmsg = status.getChildTextTrim("rspmsg"); //返回信息
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", rspcod, rspmsg);
            return infos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod"); //返回码
        String rspmsg = status.getChildTextTrim("rspmsg"); //返回信息
        String totalnum = trn.getChildTextTrim("totalnum");
        // The token check runs on the transaction-level code before success is judged.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // B001 is the success code; any other code marks every info UNKNOWN, and no records are
        // read.
        if (!"B001".equals(rspcod))//查询未成功
        {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", rspcod, rspmsg);
        } else {
            List list = trn.getChildren("b2e0113-rs");
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element rs = (Element) list.get(i);
                // Each record carries two status children: the first holds the record's result
                // code, and the text of the second is read into status02cod.
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get(0);
                Element status02 = statusAll.get(1);
                String status02cod = status02.getText();

                String another_rspcod = status01.getChildTextTrim("rspcod"); //返回码
                String another_rspmsg = status01.getChildTextTrim("rspmsg"); //返回信息
                String draftno = rs.getChildTextTrim("draftno");  //票 号
                String msgseq = rs.getChildTextTrim("msgseq");
                // A record whose own code is not B001 marks every info UNKNOWN; processing goes on
                // with the next record.
                if (!"B001".equals(another_rspcod))
                {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", another_rspcod,
                            another_rspmsg);
                }
                else{
                    // Follow-up b2e0114 query keyed by the record's msgseq, with type 002 and the
                    // drawer account, whose reply is checked against the note's sequence.
                    String msg = new NoteSendMsgHelper().sendAndRecvMsg0114(msgseq, "002", infos.get(0).getDrawerAccNo());
                    String receiptOrNot = parseMsg(msg, infos.get(0).getSequence());
                    // SU00 gives SUCCESS and note status 020006, SU01 gives FAIL and 010004, and
                    // an empty flag gives SUBMITED and 020001. notMatch or any other flag leaves
                    // the state unchanged. Records are handled in turn, so when several match, the
                    // last one decides the result.
                    if(!"notMatch".equals(receiptOrNot)){
                        if("SU00".equals(receiptOrNot)){//SU00已签收
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rspcod,
                                    ResManager.loadKDString("提示承兑已签收", "QueryAcceptNotePayableImpl_2", "ebg-note-banks-boc-net"));
                            infos.get(0).setNoteStatus("020006");
                        }else if("SU01".equals(receiptOrNot)){ //SU01手动提示承兑遭对方拒绝
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod,
                                    ResManager.loadKDString("手动提示承兑遭对方拒绝。", "QueryAcceptNotePayableImpl_3", "ebg-note-banks-boc-net"));
                            infos.get(0).setNoteStatus("010004");
                        }else if(StringUtils.isEmpty(receiptOrNot)){
                            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rspcod,
                                    ResManager.loadKDString("提示承兑待签收", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-boc-net"));
                            infos.get(0).setNoteStatus("020001");
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Returns notMatch when the transaction code or the first record status is not B001, or when
     * askmemo differs from sequence. Otherwise it returns bacflg, for example sequence "A1" with
     * askmemo "A1" and bacflg "SU01" yields "SU01".
     */
    private String parseMsg(String rsp,String sequence){
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0114-rs");
        Element trnStatus = trn.getChild("status");
        String rspcod = trnStatus.getChildTextTrim("rspcod"); //返回码
        // The login token is validated against this follow-up reply too, before its code is
        // judged.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod))
        {
            return "notMatch";
        }
        Element rs1 = trn.getChild("b2e0114-rs");
        List<Element> status = rs1.getChildren("status");
        Element status01 = status.get(0);
        String another_rspcod = status01.getChildTextTrim("rspcod"); //返回码
        if (!"B001".equals(another_rspcod))
        {
            return "notMatch";
        }
        Element acceptor = rs1.getChild("acceptinfo");
        String memo = acceptor.getChildTextTrim("askmemo");
        String bacflg = rs1.getChildTextTrim("bacflg");
        if(sequence.equals(memo)) {
            return bacflg;  //判断流水号是否一致，流水号一致返回签收标志，不一致返回notMatch
        }
        return "notMatch";
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
