/*
 * Queries the bank's trade detail for a payable bill under business type remitPreCheck and turns
 * the reply into payment states on the request's payable records. doBiz builds a header from this
 * class's biz code, a fresh trace number and a fetched token. It builds a body from the request
 * account and the first record, sends both through the SDK service and serializes the reply to
 * JSON. parse passes that text to parserPayable, which writes bill number, number range and state
 * back onto the records in place, so the list returned is the request's own list.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.payable.register;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRegisterPreCheckImpl extends AbstractQueryNotePayableImpl {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterPreCheckImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "nbts_searchTradeDetailInfoYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易详情查询", "QueryRegisterPreCheckImpl_0", "ebg-note-banks-zsb-opa", new Object[0]);
    }


    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        // No new list is built: parserPayable changes the request's records and this same list
        // object is returned.
        List<NotePayableInfo> list = request.getNotePayableInfoList();
        parserPayable(list, rspStr);
        return list;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // SdkInit.init runs before ServiceBean.getService and SdkInit.getTenantKey are used
        // further down.
        SdkInit.init();
        String rspStr = "";
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first record feeds the query, so the request list must hold at least one item;
        // further records get a state only from the two error branches of parserPayable, which
        // mark the whole list.
        NotePayableInfo info = notePayableInfos.get(0);
        String busiType = "remitPreCheck";

        ApiHeader header = new ApiHeader();
        header.setMsgtype(getBizCode());
        header.setTraceno(Sequence.genSequence());
        String token = FetchTokenUtils.getToken();
        header.setToken(token);

        Map<String, Object> body = new HashMap<>(1);
        // The same account number fills both the certifying account and the customer account
        // fields.
        body.put("certifyAcctNo", request.getAcnt().getAccNo());
        body.put("custAcctNo", request.getAcnt().getAccNo());
        body.put("busiType", busiType);
        // batchNo carries the record's request serial number, and billNo its bill number.
        body.put("batchNo", info.getRqstserialno());
        body.put("billNo", info.getBillNo());
        Map<String, Object> pageRequest = new HashMap<>(1);
        // Only page 1 with up to 100 rows is requested, and parserPayable reads just the first row
        // of it anyway.
        pageRequest.put("pageSize", 100);   //默认100
        pageRequest.put("currentPage", 1);
        body.put("PageRequest", pageRequest);
        // A new eleSign sequence is generated on every call.
        body.put("eleSign", Sequence.gen16Sequence());
        logger.info("请求参数:{}", JSON.toJSONString(body));
        ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
        // The SDK result is re-serialized so parserPayable can read resultcode, resultdesc and
        // body from plain JSON text.
        rspStr = JSON.toJSONString(data);
        logger.info("浙商返回报文：" + rspStr);
        // On a code other than 000000 the token is handed to SdkInit.checkToken, and parsing still
        // runs afterwards so the failure is recorded on the records.
        if(!"000000".equalsIgnoreCase(data.getResultcode())){
            SdkInit.checkToken(token);
        }
        return new EBBankNotePayableResponse(parse(request, rspStr));
    }

    public static void parserPayable(List<NotePayableInfo> list, String rspStr) {

        NotePayableInfo info = list.get(0);
        JSONObject rspJson = JSONObject.parseObject(rspStr);
        String code = rspJson.getString("resultcode");
        String msg = rspJson.getString("resultdesc");
        // Any result code other than 000000 marks every record in the list UNKNOWN with the bank's
        // code and description, and the body is never read.
        if (!"000000".equalsIgnoreCase(code)) {
            EBGNotePayableUtils.setPaymentState(list, PaymentState.UNKNOWN, code, msg);
            return;
        }
        JSONObject body = rspJson.getJSONObject("body");
        JSONObject pageResponse = body.getJSONObject("pageResponse");
        int totalRows = pageResponse.getInteger("totalRows");  //交易数量
        int totalPages = pageResponse.getInteger("totalPages"); //总页数
        // If either totalRows or totalPages is zero, every record is left UNKNOWN with a message
        // that the result cannot be judged.
        if (totalRows == 0 || totalPages == 0) {
            EBGNotePayableUtils.setPaymentState(list, PaymentState.UNKNOWN, code, ResManager.loadKDString("银行返回数据为空，无法判断交易结果。", "QueryRegisterPreCheckImpl_1", "ebg-note-banks-zsb-opa", new Object[0]));
            return;
        }
        JSONArray tradeDetailInfoYqtOutBeans = body.getJSONArray("tradeDetailInfoYqtOutBeanslist");
        // Only the first detail entry is used; any further entries the bank returns are ignored.
        JSONObject tradeDetailInfoYqtOutBean = tradeDetailInfoYqtOutBeans.getJSONObject(0);
        //票据号
        String billNo = tradeDetailInfoYqtOutBean.getString("billNo");
        //票据的主键
        String billUniqNo = tradeDetailInfoYqtOutBean.getString("billUniqNo");
        //这个交易的状态
        String status = tradeDetailInfoYqtOutBean.getString("status");
        //交易状态描述
        String failReason = tradeDetailInfoYqtOutBean.getString("failReason");
        //票据号
        info.setBillNo(billNo);
        // The bank's bill number and its rangeStart to rangeEnd interval overwrite the first
        // record's values before its state is set.
        String rangeStart = tradeDetailInfoYqtOutBean.getString("rangeStart");
        info.setStartNo(rangeStart);
        String rangeEnd = tradeDetailInfoYqtOutBean.getString("rangeEnd");
        info.setEndNo(rangeEnd);
        // State mapping for the first record: TS01 and TS02 stay SUBMITED with a processing note,
        // TS03 and TS13 become FAIL with the bank's failReason, and any other status becomes
        // UNKNOWN; for example status TS13 with failReason R gives FAIL carrying TS13 and R.
        if ("TS01".equals(status)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("交易处理中", "QueryRegisterPreCheckImpl_2", "ebg-note-banks-zsb-opa", new Object[0]));
        } else if ("TS02".equals(status)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：出票已登记，二联动出票，请继续同步票据状态", "QueryRegisterPreCheckImpl_3", "ebg-note-banks-zsb-opa", new Object[0]));
        } else if ("TS03".equals(status) || "TS13".equals(status)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
        } else {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
        }


    }
}
