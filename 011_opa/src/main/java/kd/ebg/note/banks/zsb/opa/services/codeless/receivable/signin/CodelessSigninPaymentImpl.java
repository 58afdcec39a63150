/*
 * Sends a prompt-payment sign-in reply for a single note, and CodelessSigninImpl routes operation
 * code "20" here. The first note's fields go straight into the body rather than into a list of
 * entries, so it works on one note per call. The steps match the batch call: SDK init, a batch
 * number from BatNoUtil, a header with a fresh trace number and token, invocation through
 * ServiceBean, and parsing through QueryResultUtil.parserCommon. A sign mark of "SU01" adds a
 * fixed rejectCode and requires a non-empty explanation, which is sent as otherOp.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.receivable.signin;

import com.alibaba.fastjson.JSON;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryResultUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.BatNoUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 提示付款应答交易
 */
public class CodelessSigninPaymentImpl extends AbstractNoteReceivableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessSigninPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Also used as the header message type in doBiz.
        return "nbts_promptSignYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款应答", "CodelessSigninPaymentImpl_0", "ebg-note-banks-zsb-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String rspStr) {
        return null;
    }

    /**
     * Hands the request's whole note list and the serialized response to
     * QueryResultUtil.parserCommon and returns that same list object.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr) {


        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryResultUtil.parserCommon(infos, rspStr);
        return infos;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Only this first note's fields reach the body, while genBatNo and parse still act on
        // every note in the list.
        NoteReceivableInfo info = noteReceivableInfos.get(0);

        SdkInit.init();
        String rspStr = "";
        // Must run before batNo is read from the note below, since it writes rqstserialno on each
        // note.
        BatNoUtil.genBatNo(request);
        ApiHeader header = new ApiHeader();
        header.setMsgtype(getBizCode());
        header.setTraceno(Sequence.genSequence());
        final String token = FetchTokenUtils.getToken();
        header.setToken(token);
        Map<String, Object> body = new HashMap<>(1);
        // One account number fills both the certifying and the customer account fields.
        body.put("certifyAcctNo", request.getAcnt().getAccNo());
        body.put("custAcctNo", request.getAcnt().getAccNo());
        body.put("batNo",info.getRqstserialno());
        body.put("eleSign",Sequence.gen16Sequence());

        body.put("billNo", info.getBillNo());

        body.put("rangeStart", info.getStartNo());
        body.put("rangeEnd", info.getEndNo());
        body.put("signMark", info.getOtherInfo());
        // With sign mark "SU01" the body gains rejectCode "CP06" and otherOp set to the
        // explanation. An empty or null explanation throws before any bank call. Example:
        // otherInfo "SU01" with explanation "X" sends rejectCode "CP06" and otherOp "X".
        if ("SU01".equals(info.getOtherInfo())) {
            body.put("rejectCode", "CP06");
            if (StringUtils.isNotEmpty(info.getExplanation())) {
                body.put("otherOp", info.getExplanation());
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("提示付款拒签原因必输。", "CodelessSigninPaymentImpl_1", "ebg-note-banks-zsb-opa", new Object[0]));
            }
        }
        // The explanation is sent as remark for every sign mark, so under "SU01" the same text
        // goes out both as otherOp and as remark.
        body.put("remark", info.getExplanation());



        logger.info("请求参数:{}", JSON.toJSONString(body));
        try {
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey())
                    .invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // A failure code only triggers the token check; parsing and the returned response
            // still follow.
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                SdkInit.checkToken(token);
            }
            return new EBBankNoteReceivableResponse(parse(request, rspStr));
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }

}
