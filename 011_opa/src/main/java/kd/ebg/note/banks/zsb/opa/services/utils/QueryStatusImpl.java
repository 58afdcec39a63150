/*
 * Queries an electronic bill's status from the bank through its SDK and turns the JSON reply into
 * a NoteStatus. getMessage first calls SdkInit.init so that a service exists under the current
 * tenant key. It then builds a header with a fresh trace number and the cached token, and a body
 * with the account, bill number and range. It invokes the service, logs the reply and hands its
 * JSON string to parseNoteSides. A failed result code also triggers a token check, so that a bad
 * cached token can be dropped before the next call.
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

/**
 * 票据状态查询
 *
 */
public class QueryStatusImpl {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryStatusImpl.class);

    /**
     * 解析票据状态查询报文
     */
    public NoteStatus parseNoteSides(String rspStr) {

        // Parses the string made by JSON.toJSONString in getMessage, so the keys read below follow
        // how fastjson serialized the response object.
        JSONObject root = JSONObject.parseObject(rspStr);

        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        //查询结果
        if (!"000000".equalsIgnoreCase(statusCode)) {
            // Any code other than 000000, compared ignoring case, stops here with the bank's code
            // and description in the message; when called from getMessage, this exception is
            // wrapped once more by that method's catch.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 , 银行返回错误码:%1$s 错误信息:%2$s", "QueryStatusImpl_0", "ebg-note-banks-zsb-opa", new Object[0]),
                    statusCode, statusDesc));
        }

        //通讯报文体
        JSONObject jsonBody = root.getJSONObject("body");

        JSONObject element = jsonBody.getJSONObject("queryFrontBillInfoOutBean");

        NoteStatus detailInfo = new NoteStatus();

        //票据状态
        String rangeStatus = element.getString("rangeStatus");
        // Both fields are read from the queryFrontBillInfoOutBean object inside body.
        detailInfo.setNoteStatus(rangeStatus);

        //票据流转标志
        String flowFlag = element.getString("flowFlag");
        // The flow flag is kept through setCircus.
        detailInfo.setCircus(flowFlag);

        return detailInfo;
    }

    //获取电票状态信息
    public NoteStatus getMessage(String accno, String billNo, String startNo, String endNo) {

        String rspStr = "";
        NoteStatus details = null;

        try {
            int pageTag = 1;
            // init runs on every query, registering the SDK config under the tenant key before
            // getService below looks the service up with the same key.
            SdkInit.init();
            //请求报文头
            ApiHeader header = new ApiHeader();
            header.setMsgtype("nbts_queryBillPrintInfoYqt");
            header.setTraceno(Sequence.genSequence());
            String token = FetchTokenUtils.getToken();
            header.setToken(token);

            //请求报文体
            Map<String, Object> body = new HashMap<>(1);
            body.put("certifyAcctNo", accno);
            body.put("eleSign", Sequence.gen16Sequence());
            body.put("billNo", billNo);
            body.put("rangeStart", startNo);
            body.put("rangeEnd", endNo);
            body.put("printType", "1");

            logger.info("请求参数:{}", JSON.toJSONString(body));

            //发起请求
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);

            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);

            // 校验token是否有效
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                // Only on a failed result code; parsing still runs next and throws the failure
                // with the bank's code.
                SdkInit.checkToken(token);
            }

            //解析票据状态
            details = parseNoteSides(rspStr);

        } catch (Throwable e) {
            // Catching Throwable means SDK errors, parse failures and the result-code exception
            // from parseNoteSides all leave as one service exception with the original message and
            // cause, so the method either returns a new NoteStatus or throws.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("浙商查询异常：%1$s。", "QueryStatusImpl_2", "ebg-note-banks-zsb-opa", new Object[0]), e.getMessage()), e);
        }
        return details;
    }
}
