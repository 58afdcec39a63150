/*
 * Queries the bank's trade-detail service for the first note in a receivable request and writes
 * the outcome back onto the request's notes. doBiz initialises the SDK, maps the note's
 * sub-business type to a busiType code, builds a header with a fresh trace number and token, and
 * asks for page one of the results. The reply object is serialised to JSON and passed to parse,
 * which hands it to QueryResultUtil.parser. pack, match and getBatchSize return fixed values
 * (null, false, 0); doBiz builds and sends the request itself.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.receivable;

import com.alibaba.fastjson.JSON;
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
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * <p>票据接收方 交易详情查询
 */
public class QueryReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceivableImpl.class);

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
        return ResManager.loadKDString("交易详情查询","QueryReceivableImpl_0","ebg-note-banks-zsb-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String s) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseData) {
        // The parser updates the notes inside the request's own list, and that same list is
        // returned, so the response holds the caller's objects.
        List<NoteReceivableInfo> entries = request.getNoteReceivableInfos();
        QueryResultUtil.parser(entries,responseData);
        return entries;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // 1.初始化
        SdkInit.init();

        String rspStr = "";
        // 2.请求参数

        List<NoteReceivableInfo> noteReceivableInfos=request.getNoteReceivableInfos();
        // Only the first note drives the query, and an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        NoteReceivableInfo info = noteReceivableInfos.get(0);
        // busiType stays empty for sign-in and for any unmatched sub-type; for example,
        // "note_cancle" sends "".
        String busiType = "";
        if("note_endorse".equals(info.getSubBizType())){
            //背书
            busiType = "endorse";
        }else if("note_discount".equals(info.getSubBizType())){
            //贴现
            busiType = "disc";
        }else if("note_signin".equals(info.getSubBizType())){
            //签收：业务类型留空
        }else if("present_payment".equals(info.getSubBizType())){
            //提示付款
            busiType = "present";
        }
        ApiHeader header = new ApiHeader();
        header.setMsgtype(getBizCode());
        header.setTraceno(Sequence.genSequence());
        // The token is kept in a local variable so the same value can be passed to
        // SdkInit.checkToken if the bank rejects the call.
        String token = FetchTokenUtils.getToken();
        header.setToken(token);

        Map<String, Object> body = new HashMap<>(1);
        body.put("certifyAcctNo",request.getAcnt().getAccNo());//企业账号
        body.put("custAcctNo",request.getAcnt().getAccNo());//客户账号
        body.put("busiType",busiType);//业务类型  背书：‘endorse’  担保：‘guarantee’  贴现：‘disc’   收票行为：‘sign’   提示付款：‘present’   银承到期日对应日期存疑票据待收款明细：‘toBePaid’  式样：示例值: disc
        // Sign-in details are looked up by signBatchNo and all other types by batchNo. Both values
        // come from the note's request serial number.
        if("note_signin".equals(info.getSubBizType())){
            body.put("signBatchNo",info.getRqstserialno());//签收批次号
        }else{
            body.put("batchNo",info.getRqstserialno());//批次号  背书：EB123456，元素标识：BatchNo
        }
        body.put("billNo",info.getBillNo());//票据号码  背书：'17034874',//票据号码，元素标识：BillNo

        // Only the first page of up to 100 rows is requested. The parser reads just the first row
        // in any case.
        Map<String, Object> PageRequest = new HashMap<>(1);
        PageRequest.put("pageSize",100);//每页条数 必须大于0 最大为100  示例值:10
        PageRequest.put("currentPage",1);//当前页 必须大于0 示例值: 1
        body.put("PageRequest",PageRequest);
        body.put("eleSign", Sequence.gen16Sequence());

        logger.info("请求参数:{}", JSON.toJSONString(body));
        // 3.调用sdk 发送请求
        ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
        // 4.处理返回结果
        rspStr = JSON.toJSONString(data);
        logger.info("浙商返回报文：" + rspStr);
        // A non-"000000" code does not stop processing. The reply is still parsed, and the parser
        // then marks every note UNKNOWN for that code.
        if (!"000000".equalsIgnoreCase(data.getResultcode())) {
            // 返回失败时校验token
            SdkInit.checkToken(token);
        }

        return new EBBankNoteReceivableResponse(parse(request, rspStr));
    }
}
