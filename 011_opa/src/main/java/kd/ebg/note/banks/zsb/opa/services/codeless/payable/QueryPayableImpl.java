/*
 * Queries the bank for the trade details of a submitted payable note and updates its payment
 * state. doBiz takes the first NotePayableInfo and derives the business type from its fields. It
 * sends one SDK request for page 1 and hands the serialised response to
 * QueryResultUtil.parserPayable. That helper changes the request's own info objects in place, and
 * those same objects are wrapped in the response.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.payable;

import com.alibaba.fastjson.JSON;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryPayableImpl extends AbstractQueryNotePayableImpl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayableImpl.class);

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "nbts_searchTradeDetailInfoYqt";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("交易详情查询","QueryPayableImpl_0","ebg-note-banks-zsb-opa");
    }

    /**
     * Returns false for every input.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    /**
     * Returns the request's own list after the helper has set state and ranges on it; no new
     * objects are created.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        QueryResultUtil.parserPayable(infos,rspStr);
        return infos;
    }


    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // 初始化
        SdkInit.init();
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first payable is used to build the query, even if the list holds more.
        NotePayableInfo info = notePayableInfos.get(0);
        String busiType = "";
        // Acceptance is recognised from the sub-business type, receipt and revocation from
        // reserved4. If none of them matches, busiType is sent as an empty string.
        if ("remit_accept".equals(info.getSubBizType())) {
            busiType = "accept";//承兑
        } else if ("remit_receive".equals(info.getReserved4())) {
            busiType = "receipt";//收票
        } else if ("remit_revocation".equals(info.getReserved4())) {
            busiType = "backBill";//退票
        }
        // 报文头
        ApiHeader header = new ApiHeader();
        header.setMsgtype("nbts_searchTradeDetailInfoYqt");
        // 请求流水号
        header.setTraceno(Sequence.genSequence());
        // 令牌
        String token = FetchTokenUtils.getToken();
        header.setToken(token);
        // 请求报文体
        Map<String, Object> body = new HashMap<>(1);
        // 设置银行报文体参数
        body.put("certifyAcctNo", request.getAcnt().getAccNo());//丰商务账号
        body.put("custAcctNo", request.getAcnt().getAccNo());//结算账号
        body.put("busiType", busiType);//贴现不输入。 业务种类 accept-承兑  receipt-收票  backBill-退票  discount-贴现/转贴现 sendHalfTrack-发起半轨迹
        // The request serial number of the payable is sent as the bank's batch number.
        body.put("batchNo", info.getRqstserialno());//批量业务号（批量业务请输入循环列表中返回的批量业务号）
        body.put("billNo", info.getBillNo());//票据号码
        Map<String, Object> PageRequest = new HashMap<>(1);
        // Only the first page of up to 100 rows is requested; later pages are never fetched.
        PageRequest.put("pageSize", 100);
        PageRequest.put("currentPage", 1);
        body.put("PageRequest", PageRequest);

        body.put("eleSign", Sequence.gen16Sequence());

        String rspStr = "";
        // 报文体入参
        logger.info("请求参数:{}", JSON.toJSONString(body));
        try {
            // 执行报文调用
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            //组装返回值
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                SdkInit.checkToken(token);
            }
        } catch (Exception e) {
            logger.error("调用银行SDK失败" + e.getMessage(), e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("调用银行SDK失败", "QueryPayableImpl_1", "ebg-note-banks-zsb-opa"), e);

        }
        return new EBBankNotePayableResponse(parse(request, rspStr));
    }
}
