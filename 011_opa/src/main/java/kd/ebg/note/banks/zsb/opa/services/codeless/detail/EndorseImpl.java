/*
 * Reads the endorsement history of one bill range through the paged nbts_queryRangeEndoHistYqt
 * message, keeping only ordinary transfer endorsements as NoteSidesInfo entries. getMessage loops
 * from page 1 with 100 rows per page. It parses each response with parseNoteSides and advances
 * with getNextPageTag until isLastPage sees the 0 sentinel. Both bill detail queries above call
 * getMessage once for each bill they return.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);


    /**
     * Throws a service exception for any result code other than 000000, and returns an empty list
     * when totalRows or totalPages is 0. Otherwise it returns one entry for each row whose
     * endoType is ET05 and whose signMark is SU00.
     */
    public List<NoteSidesInfo> parseNoteSides(String rspStr) {

        List<NoteSidesInfo> detailInfos = new ArrayList<>(1);

        JSONObject root = JSONObject.parseObject(rspStr);

        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");

        if (!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 , 银行返回错误码:%1$s 错误信息:%2$s", "EndorseImpl_0", "ebg-note-banks-zsb-opa", new Object[0]), statusCode, statusDesc));
        }

        JSONObject jsonBody = root.getJSONObject("body");

        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        // A missing total unboxes to a NullPointerException, which getMessage wraps.
        int totalRows = PageResponse.getInteger("totalRows");
        int totalPages = PageResponse.getInteger("totalPages");

        if (totalRows == 0 || totalPages == 0) {
            return detailInfos;
        }

        JSONArray RangeEndoHistYqtOutBean = jsonBody.getJSONArray("rangeEndoHistYqtOutBeanList");
        for (int i = 0; i < RangeEndoHistYqtOutBean.size(); i++) {
            JSONObject element = RangeEndoHistYqtOutBean.getJSONObject(i);
            NoteSidesInfo detailInfo = new NoteSidesInfo();

            String reqAcctName = element.getString("reqAcctName");//提交人全称
            detailInfo.setInitiatorName(reqAcctName);

            String reqAcctNo = element.getString("reqAcctNo");//提交人账号
            detailInfo.setInitiatorAcNo(reqAcctNo);

            String reqBankNo = element.getString("reqBankNo");//提交人开户行行号
            detailInfo.setInitiatorBankCnaps(reqBankNo);

            String respAcctName = element.getString("respAcctName");//收件人全称
            detailInfo.setOpponentName(respAcctName);

            String respAcctNo = element.getString("respAcctNo");//收件人账号
            detailInfo.setOpponentAcNo(respAcctNo);

            String respBankNo = element.getString("respBankNo");//收件人开户行行号
            detailInfo.setOpponentBankCnaps(respBankNo);

            String signMark = element.getString("signMark");//背书标识
            // Resv1 receives the row's index within this page, not the signMark. Indices restart
            // at 0 on each page, and rows that are filtered out still use up an index: if only
            // rows 0 and 2 are kept, they get "0" and "2".
            detailInfo.setResv1(i + "");

            String reqRemark = element.getString("reqRemark");//背书备注
            detailInfo.setRemark(reqRemark);

            String endoDate = element.getString("endoDate");//背书时间
            detailInfo.setSignDate(endoDate);

            // endoType is used only in the filter below and is not copied onto the entry.
            String endoType = element.getString("endoType");//背书类型

            // ET05 普通背书 ,SU00 背书转让
            if ("ET05".equals(endoType) && "SU00".equals(signMark)) {
                // Every kept entry gets SubType "10". Rows that fail the filter are dropped,
                // although their fields were already read.
                detailInfo.setSubType("10");
                detailInfos.add(detailInfo);
            }
        }
        return detailInfos;
    }

    /**
     * Collects the kept endorsements from every page into one list. Entries appear in page order
     * and then in row order within each page.
     */
    public List<NoteSidesInfo> getMessage(String accno, String billNo, String startNo, String endNo) {

        String rspStr = "";
        List<NoteSidesInfo> list = new ArrayList<>(16);
        try {
            int pageTag = 1;

            // The SDK is initialised once before the loop, while the header, trace number and
            // token are renewed on every pass.
            SdkInit.init();

            boolean isloop;

            do {
                ApiHeader header = new ApiHeader();
                header.setMsgtype("nbts_queryRangeEndoHistYqt");
                header.setTraceno(Sequence.genSequence());
                String token = FetchTokenUtils.getToken();
                header.setToken(token);

                Map<String, Object> body = new HashMap<>(1);
                // Only the certifying account is sent here; the bill queries also send a customer
                // account.
                body.put("certifyAcctNo", accno);
                body.put("billNo", billNo);
                body.put("rangeStart", startNo);
                body.put("rangeEnd", endNo);

                Map<String, Object> PageRequest = new HashMap<>(1);
                PageRequest.put("pageSize", 100);
                PageRequest.put("currentPage", pageTag);
                body.put("PageRequest", PageRequest);

                body.put("eleSign", Sequence.gen16Sequence());

                logger.info("请求参数:{}", JSON.toJSONString(body));
                ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
                rspStr = JSON.toJSONString(data);
                logger.info("浙商返回报文：" + rspStr);
                if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                    SdkInit.checkToken(token);
                }

                // A bank error on any page throws from parseNoteSides, so a partial history is
                // never returned.
                List<NoteSidesInfo> details = this.parseNoteSides(rspStr);
                list.addAll(details);

                // For example, with totalPages 2, the first pass gives 2 and loops again, and the
                // second gives 0 and stops. With totalPages 0 the result is 0 at once, so only one
                // request is made.
                pageTag = getNextPageTag(rspStr, pageTag);

                isloop = (isLastPage(pageTag)) ? false : true;

            } while (isloop);

            return list;

        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("浙商查询异常：%1$s。", "EndorseImpl_1", "ebg-note-banks-zsb-opa", new Object[0]), e.getMessage()), e);
        }
    }


    /**
     * Same rule as in the holdings query: pageTag + 1 while pageTag is below totalPages, otherwise
     * 0. For example, with totalPages 1, page 1 yields 0.
     */
    public int getNextPageTag(String rspStr, int pageTag) {

        JSONObject root = JSONObject.parseObject(rspStr);

        JSONObject jsonBody = root.getJSONObject("body");

        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        int totalPages = PageResponse.getInteger("totalPages");

        if (pageTag < totalPages) {
            return pageTag + 1;
        }

        return 0;
    }

    /**
     * Only the sentinel 0 ends the loop in getMessage.
     */
    public boolean isLastPage(int pageTag) {
        if (pageTag == 0) {
            return true;
        }

        return false;
    }

}
