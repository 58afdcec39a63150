/*
 * Asks the bank for the result of an earlier payable-note operation by its net-bank serial
 * (obssid) and records the outcome on the request's payment infos. pack uses only the first info,
 * borrows the session token and releases it in finally. parse maps the outer status and the inner
 * code pair to SUBMITED, SUCCESS, FAIL or UNKNOWN, and stores msgseq as the bank reference key.
 * Unless the result is UNKNOWN or the login is the test one, it then calls QueryPayableStatusImpl
 * with the same request.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.utils.NoteStateHandler;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 应付票据业务结果查询（b2e0703，按网银流水），再按交易编号查询票据状态（QueryPayableStatusImpl）
 */
public class QueryPayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0703";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付业务结果查询", "QueryPayableImpl_0", "ebg-note-banks-boc-net");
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
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankNotePayableRequest request, String extra) {
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // Only the first info is packed, so the drawer account, note number and serial of that
            // entry stand for the whole request.
            NotePayableInfo info = request.getNotePayableInfoList().get(0);
            String token;
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            // The empty-serial check sits inside try, so the session taken by getToken is still
            // released when it throws.
            if (StringUtils.isEmpty(info.getObssid())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务请求时银行返回网银流水为空，无法进行业务查询，请线下确认", "QueryPayableImpl_1", "ebg-note-banks-boc-net"));
            }
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element rq = JDomUtils.addChild(JDomUtils.addChild(trans, "trn-b2e0703-rq"), "b2e0703-rq");
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            JDomUtils.addChild(rq, "draftno", info.getBillNo());
            JDomUtils.addChild(rq, "obssid", info.getObssid());
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        NotePayableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0703-rs");
        // A missing b2e0703 element means the bank sent its generic error element instead. All
        // infos become UNKNOWN with that code and message, and the token check below is not
        // reached.
        if (trn == null) {
            Element status = trans.getChild("trn-b2eerror-rs").getChild("status");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg"));
            return infos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // This runs before the success test so that a B011 answer clears the token for the next
        // request.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }
        Element rs = trn.getChild("b2e0703-rs");
        List<Element> statusList = rs.getChildren("status");
        // The outcome comes from two parts: the first inner status gives innerCode and message,
        // and the raw text of the second status gives the business code tested below.
        String innerCode = statusList.get(0).getChildTextTrim("rspcod");
        String message = statusList.get(0).getChildTextTrim("rspmsg");
        String code = statusList.get(1).getText();
        String rsltreason = rs.getChildTextTrim("rsltreason");
        // A non-empty result reason is appended; for example, message "failed" and reason "no
        // funds" give "failed_no funds".
        if (StringUtils.isNotEmpty(rsltreason)) {
            message = message + "_" + rsltreason;
        }
        // 交易编号，供票据状态查询
        info.setBankRefKey(rs.getChildTextTrim("msgseq"));
        // Order matters: B001 with code "7" is caught here before the later B001 branches. For
        // example, B001 with code A reaches the SUCCESS branch, while B3056 with code 7 matches
        // nothing and ends as UNKNOWN.
        if ("B054".equals(innerCode) || ("B001".equals(innerCode) && "7".equals(code))) {
            // 指令已提交，正在处理中
            info.setCirStatus("TF0302");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, innerCode, message);
        } else if ("B498".equals(innerCode)) {
            // 撤回业务按成功处理，其余按失败处理
            NoteStateHandler.PayFailSate(info);
            // For remit_cancle a B498 answer counts as SUCCESS, and for any other sub-business
            // type as FAIL. The recorded code is the business code, not innerCode.
            EBGNotePayableUtils.setPaymentState(infos, "remit_cancle".equals(info.getSubBizType()) ? PaymentState.SUCCESS : PaymentState.FAIL, code, message);
        } else if (("B001".equals(innerCode) || "B3056".equals(innerCode) || "B053".equals(innerCode)) && "B".equals(code)) {
            NoteStateHandler.PayFailSate(info);
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, message);
        } else if (("B001".equals(innerCode) || "B3056".equals(innerCode)) && "A".equals(code)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, code, message);
            NoteStateHandler.paySuccessState(info);
        } else {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, innerCode, message);
        }
        // 票据状态、票号等以银行登记为准
        if (info.getStatus() != PaymentState.UNKNOWN.getId() && !"test".equals(EBContext.getContext().getBankLoginID())) {
            new QueryPayableStatusImpl().doBiz(request);
        }
        return infos;
    }
}
