/*
 * Checks with the bank whether a note range can take a given business type, using the
 * "nbts_searchCanApplyBillInfoYqt" query. It follows the same pattern as CancelImpl: getMessage
 * builds and sends a one-page query, and parseNoteSides accepts only a success code with non-zero
 * totals. The difference is that a failure code throws with the bank's own resultdesc as the
 * message. getMessage either returns true or throws a wrapped query-error exception.
 */
package kd.ebg.note.banks.zsb.opa.services.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;

public class QueryAviableImpl  {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryAviableImpl.class);

    public boolean parseNoteSides(String rspStr) {

        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String resultdesc=root.getString("resultdesc");
        // Unlike CancelImpl, the bank's resultdesc text itself becomes the exception message, so
        // the caller sees the bank's stated reason.
        if (!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(resultdesc);
        }
        JSONObject  jsonBody = root.getJSONObject("body");
        JSONObject PageResponse =  jsonBody.getJSONObject("pageResponse");
        int totalRows = PageResponse.getInteger("totalRows");
        int totalPages = PageResponse.getInteger("totalPages");
        // Both totals must be non-zero; for example, totalRows 2 with totalPages 1 returns true,
        // and totalRows 0 throws the cannot-apply message.
        if (!(totalRows==0||totalPages==0)){
            return true;
        }
        throw EBExceiptionUtil.serviceException(
                ResManager.loadKDString("银行返回该票据无法发起该业务，请在网银确认票据状态。", "QueryAviableImpl_1", "ebg-note-banks-zsb-opa", new Object[0]));
    }
    public boolean getMessage(String accno, String billNo, String startNo, String endNo, String busiType) {
        String rspStr="";
        boolean details=false;
        try{
            int pageTag = 1;
            // Only page 1 with up to 100 rows is asked for, because just the totals in
            // pageResponse decide the outcome.
            int pageSize = 100;
            SdkInit.init();
            ApiHeader header = new ApiHeader();
            header.setMsgtype("nbts_searchCanApplyBillInfoYqt");
            header.setTraceno(Sequence.genSequence());
            final String token = FetchTokenUtils.getToken();
            header.setToken(token);
            Map<String, Object> body = new HashMap<>(1);
            // One account number serves as both the certifying and the customer account.
            body.put("certifyAcctNo", accno);
            body.put("billNo", billNo);
            body.put("rangeStart",startNo);
            body.put("rangeEnd",endNo);
            body.put("busiType",busiType);
            body.put("custAcctNo", accno);
            body.put("eleSign",Sequence.gen16Sequence());
            Map<String, Object> PageRequest = new HashMap<>(1);
            PageRequest.put("pageSize", pageSize);
            PageRequest.put("currentPage", pageTag);
            body.put("PageRequest", PageRequest);
            logger.info("请求参数:{}",JSON.toJSONString(body));

            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey())
                    .invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // A failure code triggers the token check, and parseNoteSides then throws with the
            // bank's resultdesc.
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                SdkInit.checkToken(token);
            }
            details= parseNoteSides(rspStr);
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("浙商查询异常：%1$s。", "QueryAviableImpl_2", "ebg-note-banks-zsb-opa", new Object[0]), e.getMessage()), e);
        }
        return details;
    }
}
