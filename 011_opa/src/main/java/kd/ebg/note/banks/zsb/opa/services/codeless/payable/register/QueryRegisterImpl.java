/*
 * Asks the bank for trade details of a payable note batch and turns the reported status into
 * payment state, note status and circulation status on the request's records. doBiz picks the
 * business type from the first record's bankRefKey, sends one page request and hands the
 * serialized reply to parserPayable. parserPayable also rewrites bankRefKey on success steps, so
 * repeated syncs move a record from issuance registration to the register stage and on to the
 * accept stage. When a register or accept stage fails, dealStaus fetches the note's current status
 * through QueryStatusImpl.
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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.zsb.opa.services.utils.NoteStatus;
import kd.ebg.note.banks.zsb.opa.services.utils.QueryStatusImpl;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRegisterImpl extends AbstractQueryNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterImpl.class);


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
        return ResManager.loadKDString("交易详情查询","QueryRegisterImpl_0","ebg-note-banks-zsb-opa",new Object[0]);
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
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        parserPayable(infos, rspStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        SdkInit.init();
        String rspStr = "";
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first record drives the query, and an empty list throws here.
        NotePayableInfo info = notePayableInfos.get(0);
        // The stage is mapped to the query type: no key or any other value gives remit, "register"
        // gives accept, and "accept" gives receipt. For example, a record last set to register by
        // parserPayable is queried as accept.
        String bankRefKey = "remit";
        if("register".equals(info.getBankRefKey())){
            bankRefKey = "accept";
        }else if ("accept".equals(info.getBankRefKey())){
            bankRefKey = "receipt";
        }
        ApiHeader header = new ApiHeader();
        header.setMsgtype("nbts_searchTradeDetailInfoYqt");
        header.setTraceno(Sequence.genSequence());
        String token= FetchTokenUtils.getToken();
        header.setToken(token);
        Map<String, Object> body = new HashMap<>(1);
        //待确认企业号
        body.put("certifyAcctNo",request.getAcnt().getAccNo());
        //账号
        body.put("custAcctNo",request.getAcnt().getAccNo());
        //业务类型
        body.put("busiType",bankRefKey);
        //批次号
        body.put("batchNo",info.getRqstserialno());
        //票号
        body.put("billNo",info.getBillNo());
        //分页
        Map<String, Object> PageRequest = new HashMap<>(1);
        // Only the first page of up to 100 rows is requested, and parserPayable reads just the
        // first row of it.
        PageRequest.put("pageSize",100);
        PageRequest.put("currentPage",1);
        body.put("PageRequest",PageRequest);
        //电子签名
        body.put("eleSign", Sequence.gen16Sequence());

        logger.info("请求参数:{}", JSON.toJSONString(body));

        // There is no try/catch here, so SDK or parsing exceptions propagate to the caller instead
        // of being stored in EBContext.
        ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);

        rspStr = JSON.toJSONString(data);
        logger.info("浙商返回报文：" + rspStr);

        if(!"000000".equalsIgnoreCase(data.getResultcode())){
            SdkInit.checkToken(token);
        }

        return new EBBankNotePayableResponse(parse(request,rspStr));
    }

    public static void parserPayable(List<NotePayableInfo> infos, String rspStr) {
        // Detail fields and stage transitions are written to the first record only. The error and
        // empty-result branches below mark every record in the list.
        NotePayableInfo info = infos.get(0);
        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        //返回代码说明
        String statusDesc = root.getString("resultdesc");
        // A non-000000 result code sets every record to UNKNOWN, carrying the bank's code and
        // description.
        if(!"000000".equalsIgnoreCase(statusCode)){
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, statusCode, statusDesc);
            return;
        }
        JSONObject jsonBody = root.getJSONObject("body");
        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        // Both counts must be present in pageResponse, because a missing value unboxes null into
        // int and throws.
        int totalRows = PageResponse.getInteger("totalRows");
        int totalPages = PageResponse.getInteger("totalPages");
        // When either count is zero the outcome cannot be judged, so the records stay UNKNOWN with
        // a message asking for a later sync.
        if (totalRows == 0 || totalPages == 0) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, statusCode, ResManager.loadKDString("银行返回数据为空，无法判断交易结果,请稍后继续同步","QueryRegisterImpl_12","ebg-note-banks-zsb-opa",new Object[0]));
            return;
        }
        JSONArray TradeDetailInfoYqtOutBean = jsonBody.getJSONArray("tradeDetailInfoYqtOutBeanslist");
        JSONObject element = TradeDetailInfoYqtOutBean.getJSONObject(0);
        //票号
        String billNo = element.getString("billNo");
        //票据内码
        String billUniqNo = element.getString("billUniqNo");
        //票据状态
        String status = element.getString("status");
        //失败原因
        String failReason = element.getString("failReason");
        // The bill number and range are stored before the status branches so that dealStaus can
        // use them on failure.
        info.setBillNo(billNo);
        //开始票区间
        String rangeStart = element.getString("rangeStart");
        info.setStartNo(rangeStart);
        //结束票区间
        String rangeEnd = element.getString("rangeEnd");
        info.setEndNo(rangeEnd);
        //是否自动处理
        if("1".equals(info.getAutoReceive())){
            // At the register stage, TS12 moves the record to accept but stays SUBMITED here,
            // while the same status in the second set is marked SUCCESS.
            if("register".equals(info.getBankRefKey())){
                if("TS01".equals(status) || "TS02".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：提示承兑待签收，三联动出票，请继续同步票据状态","QueryRegisterImpl_2","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setNoteStatus("CS01");
                    info.setCirStatus("TF0302");
                }else if("TS12".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：提示承兑已签收，三联动出票，请继续同步票据状态","QueryRegisterImpl_3","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setBankRefKey("accept");
                    info.setNoteStatus("CS02");
                    info.setCirStatus("TF0101");
                }else if("TS03".equals(status)){
                    // A failed register stage keeps FAIL unless dealStaus hits an exception, in
                    // which case the state is replaced with UNKNOWN.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
                    dealStaus(info);
                }else{
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }else if("accept".equals(info.getBankRefKey())){
                if("TS01".equals(status) || "TS02".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：提示收票待签收，三联动出票，请继续同步票据状态","QueryRegisterImpl_4","ebg-note-banks-zsb-opa",new Object[0]));
                }else if("TS12".equals(status)){
                    // At the accept stage, TS12 is SUCCESS and bankRefKey is set back to
                    // "register".
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("票据状态：提示收票已签收，三联动出票，请继续同步票据状态","QueryRegisterImpl_5","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setBankRefKey("register");
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0301");
                }else if("TS03".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
                    dealStaus(info);
                }else{
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }else{
                // This covers the issuance-registration stage. TS02 advances the record to
                // register, and a TS03 failure here does not call dealStaus.
                if("TS01".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("交易处理中","QueryRegisterImpl_6","ebg-note-banks-zsb-opa",new Object[0]));
                }else if("TS02".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：出票已登记，三联动出票，请继续同步票据状态","QueryRegisterImpl_7","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setBankRefKey("register");
                    info.setNoteStatus("CS01");
                    info.setCirStatus("TF0101");
                }else if("TS03".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
                }else{
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }
        }else{
            // In this set a register-stage TS12 is SUCCESS and moves the record to accept.
            if("register".equals(info.getBankRefKey())){
                if("TS01".equals(status) || "TS02".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：提示承兑待签收，二联动出票，请继续同步票据状态","QueryRegisterImpl_8","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setNoteStatus("CS01");
                    info.setCirStatus("TF0302");
                }else if("TS12".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, status, ResManager.loadKDString("票据状态：提示承兑已签收，二联动出票，请继续同步票据状态","QueryRegisterImpl_9","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setBankRefKey("accept");
                    info.setNoteStatus("CS02");
                    info.setCirStatus("TF0101");
                }else if("TS03".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
                    dealStaus(info);
                }else{
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }else{
                //处理状态
                if("TS01".equals(status)){
                    // Every bankRefKey other than "register", including "accept", is handled here
                    // with the issuance-registration rules.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("交易处理中","QueryRegisterImpl_6","ebg-note-banks-zsb-opa",new Object[0]));
                }else if("TS02".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, status, ResManager.loadKDString("票据状态：出票已登记，二联动出票，请继续同步票据状态","QueryRegisterImpl_10","ebg-note-banks-zsb-opa",new Object[0]));
                    info.setBankRefKey("register");
                    info.setNoteStatus("CS01");
                    info.setCirStatus("TF0101");
                }else if("TS03".equals(status)){
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, status, failReason);
                }else{
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }
        }
    }

    public static void dealStaus(NotePayableInfo info){
        // The lookup is skipped when no bill number came back. On an exception the record becomes
        // UNKNOWN with an empty code, overwriting the FAIL state its caller had just set.
        if(StringUtils.isNotEmpty(info.getBillNo())){
            try{
                QueryStatusImpl queryStatus = new QueryStatusImpl();
                // The lookup uses the drawer account together with the bill number and range taken
                // from the trade detail row.
                NoteStatus noteStatus = queryStatus.getMessage(info.getDrawerAccNo(), info.getBillNo(), info.getStartNo(), info.getEndNo());
                info.setNoteStatus(noteStatus.getNoteStatus());
                info.setCirStatus(noteStatus.getCircus());
            }catch (Exception e){
                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, "", ResManager.loadKDString("查询票据状态异常","QueryRegisterImpl_11","ebg-note-banks-zsb-opa",new Object[0]));
            }
        }
    }
}
