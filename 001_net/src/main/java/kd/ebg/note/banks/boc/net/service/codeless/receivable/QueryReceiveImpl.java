/*
 * Queries the outcome of a receivable note instruction for the first note of a request, then
 * refreshes that note's details. pack sends the account, the bill number and the obssid already on
 * the note, and refuses to build a request when obssid is empty. parse reads the outer status,
 * then the inner status pair, and maps them to SUBMITED, FAIL, SUCCESS or UNKNOWN. It also fills
 * discount amounts and stores the reply's msgseq as the running parameter statusMsgSeq. Last it
 * calls getNoteDetail, which starts QuerySignImpl or QueryReceiveStatusImpl; the latter's pack
 * reads statusMsgSeq, so this parse must run first.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.signin.QuerySignImpl;
import kd.ebg.note.banks.boc.net.service.codeless.utils.NoteStateHandler;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryReceiveImpl extends AbstractQueryNoteReceivableImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveImpl.class);


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String name) {
        // Login access is released in finally, including when the empty-obssid check throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            NoteReceivableInfo[] infos = bankNoteReceivableRequest
                    .getNotePayableInfosAsArray();
            String token;
            //测试时使用假token
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {

                token = la.getToken();
            }
            Element root = Packer.getHeader(token, "b2e0703");
            Element trans = JDomUtils.addChild(root, "trans");

            Element trn = JDomUtils.addChild(trans, "trn-" + "b2e0703" + "-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0703-rq");
            JDomUtils.addChild(rq, "actacn", bankNoteReceivableRequest.getAcnt().getAccNo());
            // A missing obssid aborts the whole request with a service exception, even though
            // actacn has already been added to the tree.
            if(StringUtils.isEmpty(infos[0].getObssid())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务请求时银行返回网银流水为空，无法进行业务查询，请线下确认", "QueryReceiveImpl_1", "ebg-note-banks-boc-net", new Object[0]));

            }
            // Only infos[0] supplies the bill number and serial; other notes in the array are not
            // sent.
            JDomUtils.addChild(rq, "draftno", infos[0].getBillNo());
            JDomUtils.addChild(rq, "obssid", infos[0].getObssid());
            String requestStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return requestStr;
        } finally {
            la.unavailableRelease();
        }

    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-" + "b2e0703" + "-rs");
        // Without the b2e0703 response block, the generic error block supplies the code and
        // message, and every note becomes UNKNOWN.
        if (trn == null) {
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A non-B001 outer code marks every note UNKNOWN and returns early, so getNoteDetail is
        // skipped.
        if (!"B001".equals(rspcod)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }

        Element rs = trn.getChild("b2e0703" + "-rs");
        // The result must carry at least two status elements: the first holds the inner rspcod and
        // rspmsg, and the second's plain text is the result code (A, B, 7) tested below. With
        // fewer elements, get(1) throws.
        List<Element> statusList = rs.getChildren("status");
        Element another_status = statusList.get(0);
        String another_rspcod = another_status.getChildTextTrim("rspcod");
        String another_msg = another_status.getChildTextTrim("rspmsg");
        String code = statusList.get(1).getText();
        String rsltreason = rs.getChildTextTrim("rsltreason");

        // The message gains the result reason when one is present. For example, rspmsg "done" with
        // rsltreason "expired" gives "done_expired".
        String resposeMeg = another_msg;
        if (StringUtils.isNotEmpty(rsltreason)) {
            resposeMeg = another_msg + "_" + rsltreason;
        }
        String msgseq = rs.getChildTextTrim("msgseq");
        // statusMsgSeq is read by QueryReceiveStatusImpl.pack, the status query that getNoteDetail
        // starts at the end of this method.
        RequestContextUtils.setRunningParam("statusMsgSeq", msgseq);

        //贴现时回填贴现金额和利息
        if ("note_discount".equals(infos.get(0).getSubBizType())) {
            // Only the first note is filled, and only with non-empty values, so missing tags keep
            // the amounts it already had.
            NoteReceivableInfo noteReceivableInfo = infos.get(0);
            String rdsamt = rs.getChildTextTrim("rdsamt");
            String ratamt = rs.getChildTextTrim("ratamt");
            if (StringUtils.isNotEmpty(rdsamt)) {
                noteReceivableInfo.setDisCountAmount(rdsamt);
            }
            if (StringUtils.isNotEmpty(ratamt)) {
                noteReceivableInfo.setInterest(ratamt);
            }
        }
        // States are set on every note in infos, but circulation status and success or fail
        // handling touch only the first. An inner code outside the listed ones leaves all states
        // unchanged, yet getNoteDetail still runs.
        if ("B054".equals(another_rspcod)) {
            //指令已提交，正在处理中
            infos.get(0).setCirStatus("TF0302");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, another_rspcod, resposeMeg);

        } else if ("B053".equals(another_rspcod)) {
            //指令提交失败，银行还未受理
            if ("B".equals(code)) {
                // B053 is a failure only when the result code is B; any other code stays UNKNOWN.
                NoteStateHandler.receiveFailSate(infos.get(0));
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, another_rspcod, resposeMeg);
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, resposeMeg);
            }

        } else if ("B999".equals(another_rspcod)) {
            //查询指令漏扫，未受理，返回交易状态未知
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, another_rspcod, resposeMeg);

        } else if ("B3056".equals(another_rspcod)) {
            //已处理完毕，前台返回处理结果
            if ("B".equals(code)) {
                //银行可以重复拒付，将拒付状态改为1.
                infos.get(0).setIsRefuse("1");
                NoteStateHandler.receiveFailSate(infos.get(0));
                // Here the FAIL state records the result code, not the inner rspcod.
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, resposeMeg);
            } else if ("A".equals(code)) {
                // A B3056 reply whose result code is neither A nor B sets no state.
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, resposeMeg);
                NoteStateHandler.receiveSuccessState(infos.get(0));
            }
        } else if ("B498".equals(another_rspcod)) {
            //撤回业务按成功处理，其余按失败处理
            NoteStateHandler.receiveFailSate(infos.get(0));
            // Receive-fail handling runs for every B498 reply, even when note_cancle then reports
            // SUCCESS.
            String subBizType = infos.get(0).getSubBizType();
            if ("note_cancle".equals(subBizType)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, resposeMeg);
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, resposeMeg);
            }
        } else if ("B001".equals(another_rspcod)) {
            // Under B001 the result code alone decides: A succeeds, B fails, 7 is submitted with
            // circulation status TF0302, and anything else is UNKNOWN.
            if (code.equals("A")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, resposeMeg);
                NoteStateHandler.receiveSuccessState(infos.get(0));
            } else if (code.equals("B")) {
                NoteStateHandler.receiveFailSate(infos.get(0));
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, resposeMeg);
            } else if (code.equals("7")) {
                //指令已提交，正在处理中
                infos.get(0).setCirStatus("TF0302");
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, code, resposeMeg);
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, resposeMeg);
            }
        }
        // The detail lookup runs after the state is set because getNoteDetail reads the first
        // note's status to decide whether to query.
        getNoteDetail(bankNoteReceivableRequest);
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Follows up an instruction whose state is known, on the same request. UNKNOWN notes are
     * skipped, note_signin uses QuerySignImpl, and other sub-types use QueryReceiveStatusImpl
     * except under the test login ID.
     */
    private void getNoteDetail(BankNoteReceivableRequest bankNoteReceivableRequest) {
        logger.info("开始查询子票区间");

        NoteReceivableInfo noteReceivableInfo = bankNoteReceivableRequest.getNoteReceivableInfos().get(0);

        // Only the first note's status is checked, compared by id against UNKNOWN.
        if (noteReceivableInfo.getStatus() == PaymentState.UNKNOWN.getId()) {
            logger.info("交易未知状态不查询子票区间");
            return;
        }
        String subBizType = noteReceivableInfo.getSubBizType();
        if ("note_signin".equals(subBizType)) {
            QuerySignImpl querySign = new QuerySignImpl();
            querySign.doBiz(bankNoteReceivableRequest);
            return;
        } else {
            QueryReceiveStatusImpl impl = new QueryReceiveStatusImpl();
            //测试登录时不发起票据状态查询
            if (!"test".equals(EBContext.getContext().getBankLoginID())) {

                impl.doBiz(bankNoteReceivableRequest);
            }
        }
    }
}
