/*
 * Sends a unified cancel request for receivable notes to the bank through its SDK as message
 * nbts_commonCancelYqt and writes the bank's reply back onto the request's note items. doBiz picks
 * the cancel type from the first item's operation code and calls CancelImpl with that item's bill
 * and range. It then initialises the SDK, builds a body with one entry per item, invokes the
 * service and hands the serialised reply to parse. parse delegates to QueryResultUtil.parserCommon
 * and returns the request's own list, so the response wraps the same objects that came in.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.receivable.cancle;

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
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryResultUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.CancelImpl;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 统一撤销（背书、贴现、质押、提示付款）
 */
public class CodelessCancleReceivableImpl extends AbstractNoteReceivableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessCancleReceivableImpl.class);
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return (Class<? extends IQueryNoteReceivable>) (Class) QueryReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "nbts_commonCancelYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("统一撤销", "CodelessCancleReceivableImpl_0",
                "ebg-note-banks-zsb-opa", new Object[0]
        );
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String requestType) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String requestString) {
        // Returns the request's own list rather than a new one, so whatever parserCommon sets on
        // the items is what the caller sees in the response.
        List<NoteReceivableInfo> bankNoteReceivableInfos = request.getNoteReceivableInfos();
        QueryResultUtil.parserCommon(bankNoteReceivableInfos, requestString);
        return bankNoteReceivableInfos;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The list must hold at least one item: get(0) runs outside the try, so an empty list
        // throws to the caller instead of being recorded in EBContext.
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        String type="";
        // Only the first item's operation code picks busiType for the whole batch: 10, 11, 18 and
        // 20 map to the four names below. Any other code leaves type as the initial value, and
        // that value is still sent.
        if ("10".equals(noteReceivableInfo.getOperationCode())){
            type="corpEndor";
        }else if ("11".equals(noteReceivableInfo.getOperationCode())){
            type="buyoutDisc";
        }else if ("18".equals(noteReceivableInfo.getOperationCode())){
            type="pledge";
        }else if ("20".equals(noteReceivableInfo.getOperationCode())){
            type="present";
        }
        // Runs before the SDK call with only the first item's account, bill number and range plus
        // the chosen type.
        CancelImpl impl = new CancelImpl();
        impl.getMessage(request.getAcnt().getAccNo(),
                noteReceivableInfo.getBillNo(),
                noteReceivableInfo.getStartNo(),
                noteReceivableInfo.getEndNo(), type);
        SdkInit.init();
        String requestData = "";
        ApiHeader apiHeader = new ApiHeader();
        // Same value as getBizCode, so the header message type and the reported business code
        // match.
        apiHeader.setMsgtype("nbts_commonCancelYqt");
        apiHeader.setTraceno(Sequence.genSequence());
        // The token is kept in a local so the same value can be passed to checkToken if the bank
        // rejects the call.
        String token = FetchTokenUtils.getToken();
        apiHeader.setToken(token);
        Map<String, Object> bodyData = new HashMap<>(1);
        // The request account fills both the certifying and the customer account fields.
        bodyData.put("certifyAcctNo", request.getAcnt().getAccNo());
        bodyData.put("custAcctNo", request.getAcnt().getAccNo());
        bodyData.put("busiType", type);
        // A fresh 16-character sequence is generated on each call.
        bodyData.put("eleSign", Sequence.gen16Sequence());
        List<Map<String, Object>> BillPackageYqtOutBeans = new ArrayList<>(1);
        // The list goes into the body before it is filled; the map holds the same list object, so
        // entries added in the loop below are sent.
        bodyData.put("commonCancelYqtOutBeanList", BillPackageYqtOutBeans);
        // One entry per item, each with its own bill number, range and remark, so a batch of three
        // items sends three entries under a single busiType.
        for (NoteReceivableInfo info : noteReceivableInfos) {
            Map<String, Object> BillPackageYqtOutBean = new HashMap<>(1);
            BillPackageYqtOutBeans.add(BillPackageYqtOutBean);
            BillPackageYqtOutBean.put("billNo", info.getBillNo());
            BillPackageYqtOutBean.put("rangeStart", info.getStartNo());
            BillPackageYqtOutBean.put("rangeEnd", info.getEndNo());
            BillPackageYqtOutBean.put("remark",info.getExplanation());
        }
        logger.info("请求参数:{}", JSON.toJSONString(bodyData));
        try {
            ApiRspData rspData = ServiceBean.getService(SdkInit.getTenantKey()).invoke(apiHeader, bodyData);
            requestData = JSON.toJSONString(rspData);
            logger.info("浙商返回报文：" + requestData);
            // Any result code other than "000000" triggers a token check, but the reply is still
            // parsed and returned rather than treated as an exception.
            if (!"000000".equalsIgnoreCase(rspData.getResultcode())) {
                // 返回非成功时校验 token
                SdkInit.checkToken(token);
            }
            return new EBBankNoteReceivableResponse(parse(request, requestData));
        } catch (Exception e) {
            // 调用接口发生异常
            logger.error("发送异常：", e);
            // Failures from the invoke, the token check or parse are stored on the context as
            // thrown after sending, and the method returns null instead of a response.
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }
}
