/*
 * Runs a bank-side discount interest trial for one note and copies the result into the caller's
 * request detail. doBiz initialises the SDK and builds a header with a new trace number and token.
 * It builds the body from the account and the first detail, invokes the SDK for the tenant, turns
 * the response object into a JSON string and passes it to parse. parse checks resultcode and
 * writes the discount amount, interest and days back into that same first detail. It then returns
 * a response wrapping the original request body, so the caller reads the results from its own
 * request objects.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.info;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.noteinfo.atomic.AbstractNoteInfoImpl;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

public class DiscountInfo extends AbstractNoteInfoImpl {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DiscountInfo.class);

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "nbts_queryCalculateInterestYqt";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票据利息试算", "DiscountInfo_0", "ebg-note-banks-zsb-opa");
    }

    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        return true;
    }

    /**
     * Returns an empty string because doBiz builds its request itself and never calls pack.
     */
    public String pack(BankNoteInfoRequest bankNoteInfoRequest) {
        return "";
    }


    /**
     * Expects the JSON produced by serialising ApiRspData in doBiz, with resultcode, resultdesc
     * and body at the top level.
     */
    public EBBankNoteInfoResponse parse(BankNoteInfoRequest bankNoteInfoRequest, String rspStr) {
        // 解析报文生成收息付息所需字段

        JSONObject root = JSONObject.parseObject(rspStr);

        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        // Any code other than "000000", compared ignoring case, becomes a service exception. That
        // exception carries the bank's code and description.
        if (!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 , 银行返回错误码:%1$s 错误信息:%2$s", "DiscountInfo_1", "ebg-note-banks-zsb-opa"),
                    statusCode, statusDesc));
        } else {
            // 查询成功
            JSONObject jsonBody = root.getJSONObject("body");

            JSONArray calculateInterestResultYqtOutBeanList = jsonBody.getJSONArray("calculateInterestResultYqtOutBeanList");

            // Only the first detail is filled; the request is built from that same detail in
            // doBiz.
            NoteInfoDetail noteInfoDetail = bankNoteInfoRequest.getBody().getDetails().get(0);
            // Each element writes over the same detail, so with several result entries the last
            // one's values are kept.
            for (int i = 0; i < calculateInterestResultYqtOutBeanList.size(); i++) {
                JSONObject element = calculateInterestResultYqtOutBeanList.getJSONObject(i);
                String calAmount = element.getString("calAmount");//折现金额
                noteInfoDetail.setDiscountAmount(calAmount);
                String interest = element.getString("interest");//利息
                noteInfoDetail.setRecInt(interest);
                String daysoff = element.getString("daysoff");//贴现天数
                noteInfoDetail.setIntDays(daysoff);
            }
            EBBankNoteInfoResponse response = new EBBankNoteInfoResponse();

            BankNoteInfoBody infoDetail = bankNoteInfoRequest.getBody();

            response.setBody(infoDetail);
            // Sets the detail list back onto the body it was read from, so the body is returned
            // unchanged apart from the values written above.
            infoDetail.setDetails(bankNoteInfoRequest.getBody().getDetails());
            return response;
        }
    }

    @Override
    public EBBankNoteInfoResponse doBiz(BankNoteInfoRequest bankNoteInfoRequest) {
        String rspStr = "";
        try {
            // The SDK must be initialised before ServiceBean is looked up with the tenant key
            // below.
            SdkInit.init();

            // 报文头
            ApiHeader header = new ApiHeader();
            header.setMsgtype("nbts_queryCalculateInterestYqt");
            header.setTraceno(Sequence.genSequence());
            // 令牌
            String token = FetchTokenUtils.getToken();
            header.setToken(token);

            // 请求报文体
            // 用于接收参数的JSON
            Map<String, Object> body = new HashMap<>(1);

            // 第1步：设置银行报文体参数
            body.put("certifyAcctNo", bankNoteInfoRequest.getAcnt().getAccNo());
            // The same account number is sent both as the certifying account and as the customer
            // account.
            body.put("custAcctNo", bankNoteInfoRequest.getAcnt().getAccNo());
            // The discount rate is read from the first detail only and must not be empty, or the
            // call stops before reaching the bank.
            String disCountRate = bankNoteInfoRequest.getBody().getDetails().get(0).getDiscountRate();//单位是%

            if (StringUtils.isEmpty(disCountRate)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("利率不能为空", "DiscountInfo_2", "ebg-note-banks-zsb-opa"));
            }
            BigDecimal rate = new BigDecimal(disCountRate);//页面获取的是%单位

            // Converts a percent value to a fraction: "3.5" divided by 100.00 gives 0.035, and
            // "0.035" is sent as rate.
            BigDecimal ratePer = rate.divide(new BigDecimal("100.00"));

            body.put("rate", ratePer.toString());
            body.put("eleSign", Sequence.gen16Sequence());

            List<Map<String, Object>> calculateInterestBillYqtOutBeanList = new ArrayList<>(1);
            body.put("calculateInterestBillYqtOutBeanList", calculateInterestBillYqtOutBeanList);

            Map<String, Object> discount = new HashMap<>(1);
            calculateInterestBillYqtOutBeanList.add(discount);
            discount.put("billAmount", bankNoteInfoRequest.getBody().getDetails().get(0).getAmount());
            // The trial runs from today's date to the note's due date, with the note amount as
            // billAmount.
            discount.put("beginDate", LocalDateUtil.formatDate(LocalDate.now()));
            discount.put("endDate", bankNoteInfoRequest.getBody().getDetails().get(0).getDueDate());
            // A single bill entry is sent, so its serial number is fixed at "1".
            discount.put("serialNo", "1");


            logger.info("请求参数:{}", JSON.toJSONString(body));
            // 执行报文调用
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);

            // On a non-success code the token is passed to SdkInit.checkToken before parse runs.
            // parse then raises the failure.
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                SdkInit.checkToken(token);
            }

            return parse(bankNoteInfoRequest, rspStr);

        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("浙商查询异常：%1$s。", "DiscountInfo_3", "ebg-note-banks-zsb-opa"), e.getMessage()), e);
        }
    }
}
