/*
 * Sends a request to cancel bills the payee has not yet signed for, with one entry per payable
 * record, and converts the bank reply into record states. doBiz first calls
 * QueryAviableImpl.getMessage for the first record with operation invalidBill. It then builds the
 * SDK header and body, invokes the service and passes the serialized reply to parse. parse
 * delegates to QueryResultUtil.parserCommon and returns the request's own list. Failures inside
 * the send are logged and stored on the EBContext instead of being thrown.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.payable.revocation;

import com.alibaba.fastjson.JSON;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.QueryResultUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.QueryAviableImpl;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessRevocationImpl extends AbstractNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessRevocationImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Names QueryPayableImpl as the query implementation paired with this operation.
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "nbts_cancelBillAplYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("请求撤销收款人未签收的票据。", "CodelessRevocationImpl_0", "ebg-note-banks-zsb-opa", new Object[0]);
    }


    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String s) {
        return null;
    }

    /**
     * parserCommon updates the records in place, so the list returned is the one the request
     * holds.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> list = request.getNotePayableInfoList();
        QueryResultUtil.parserCommon(list, rspStr);
        return list;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Only the first record's bill number and number range feed the getMessage call, so the
        // list must not be empty.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        QueryAviableImpl aviable = new QueryAviableImpl();
        // The getMessage result is discarded, and because this call sits before the try block, an
        // exception from it reaches the caller instead of the context.
        aviable.getMessage(request.getAcnt().getAccNo(), notePayableInfo.getBillNo(), notePayableInfo.getStartNo(), notePayableInfo.getEndNo(), "invalidBill");

        SdkInit.init();
        String rspStr = "";
        ApiHeader header = new ApiHeader();
        header.setMsgtype(getBizCode());
        header.setTraceno(Sequence.genSequence());
        String token = FetchTokenUtils.getToken();
        header.setToken(token);


        Map<String, Object> body = new HashMap<>(1);
        // Both account fields take the request account number, and eleSign is a new sequence on
        // each call.
        body.put("certifyAcctNo", request.getAcnt().getAccNo());   //认证账号
        body.put("custAcctNo", request.getAcnt().getAccNo());   //签约电票账号
        body.put("eleSign", Sequence.gen16Sequence());

        // The list is put into the body before it is filled; the body keeps the reference, so
        // entries added in the loop are still serialized.
        List<Map<String, Object>> billPackageYqtOutBeans = new ArrayList<>(1);
        body.put("billPackageYqtOutBeanList", billPackageYqtOutBeans);
        // Each record adds its bill number, with its explanation as the remark, so one request
        // cancels the whole batch.
        for (NotePayableInfo info : notePayableInfos) {
            Map<String, Object> billPackageYqtOutBean = new HashMap<>(1);
            billPackageYqtOutBeans.add(billPackageYqtOutBean);
            billPackageYqtOutBean.put("billNo", info.getBillNo());         //票据号
            billPackageYqtOutBean.put("remark", info.getExplanation());   //备注
        }

        logger.info("请求参数:{}", JSON.toJSONString(body));
        // The try covers the invoke, the token check and parsing, so a parse error is caught here
        // as well.
        try {
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // A code other than 000000 hands the token used to SdkInit.checkToken, and parse still
            // records the bank's answer.
            if(!"000000".equalsIgnoreCase(data.getResultcode())){
                SdkInit.checkToken(token);
            }
            return new EBBankNotePayableResponse(parse(request, rspStr));
        } catch (Exception e) {
            logger.error("发送异常：", e);
            // The exception is recorded on the context as happening after send and null is
            // returned, so callers get no response object.
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }



}
