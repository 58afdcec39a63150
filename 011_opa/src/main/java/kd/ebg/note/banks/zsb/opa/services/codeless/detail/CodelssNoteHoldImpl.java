/*
 * Fetches one page of the bills held by the request's account through the bank SDK's
 * nbts_queryBillPageYqt message and turns each returned bill into a Detail. doBiz builds the
 * header and body, invokes the SDK and hands the serialised response to parse. parse checks the
 * result code, skips rows in status CS05 or CS06, and calls EndorseImpl.getMessage for each kept
 * bill to attach its endorsement history. getNextPageTag and isLastPage then read totalPages from
 * the same response to set keepFlag. Only the page number given in the request body is fetched per
 * call; the computed next page is used only to decide keepFlag.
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
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class CodelssNoteHoldImpl extends AbstractNoteDetailImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelssNoteHoldImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "nbts_queryBillPageYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据查询", "CodelssNoteHoldImpl_0", "ebg-note-banks-zsb-opa", new Object[0]);
    }

    /**
     * Always returns false, so this implementation never claims a NoteDetailRequest through this
     * check.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        String rspStr = "";
        // Starts with capacity 1 and grows as the parsed details are added.
        ArrayList<Detail> list = new ArrayList<>(1);
        try {
            // Sent as currentPage in the page request, and also the starting point that
            // getNextPageTag compares with totalPages.
            int pageTag = request.getBody().getPageNum();

            // The SDK is initialised before the service is looked up by tenant key further down.
            SdkInit.init();
            ApiHeader header = new ApiHeader();
            header.setMsgtype("nbts_queryBillPageYqt");
            // Each call gets a new trace number, so repeated page requests never share one.
            header.setTraceno(Sequence.genSequence());
            // The same token is kept so that SdkInit.checkToken can be given it if the bank
            // reports a failure.
            String token = FetchTokenUtils.getToken();
            header.setToken(token);

            Map<String, Object> body = new HashMap<>(1);
            // The one account number is sent both as the certifying account and as the customer
            // account.
            body.put("certifyAcctNo", request.getAcnt().getAccNo());
            body.put("custAcctNo", request.getAcnt().getAccNo());
            body.put("billType", request.getBody().getDraftType());

            // Only for the "info" sub business type is the query narrowed to a single bill number
            // and its start/end range; otherwise the query is limited only by account and draft
            // type.
            if ("info".equals(request.getHeader().getSubBizType())) {
                body.put("billNo", request.getBody().getNoteNo());
                body.put("rangeStart", request.getBody().getStartNo());
                body.put("rangeEnd", request.getBody().getEndNo());
            }

            Map<String, Object> PageRequest = new HashMap<>(1);
            // Each page holds at most 100 rows, so the bank's totalPages is counted at that page
            // size.
            PageRequest.put("pageSize", 100);
            PageRequest.put("currentPage", pageTag);
            body.put("PageRequest", PageRequest);

            // A fresh value from Sequence.gen16Sequence is sent as eleSign on every request.
            body.put("eleSign", Sequence.gen16Sequence());

            body.put("isHoldBill", "1");

            logger.info("请求参数:{}", JSON.toJSONString(body));
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            // The SDK response object is serialised back to a JSON string, so that parse and
            // getNextPageTag can both read the top-level resultcode, resultdesc and body keys with
            // fastjson.
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // On any code other than 000000 the token is handed to SdkInit.checkToken before
            // parsing; parse then throws for that same code, so no details are returned.
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                SdkInit.checkToken(token);
            }

            List<Detail> details = this.parse(request, rspStr);
            list.addAll(details);

            // "0" tells the caller that more pages remain after this one.
            String keepFlag = "0";

            // For example, with totalPages 3, page 2 yields 3 and page 3 yields 0.
            pageTag = getNextPageTag(rspStr, pageTag);

            EBBankDetailResponse response = new EBBankDetailResponse(list);

            // keepFlag becomes "1" only when the page just fetched was the last one, or when
            // totalPages was 0 or below the requested page.
            if (isLastPage(pageTag)) {
                keepFlag = "1";
            }
            response.setKeepFlag(keepFlag);
            return response;

        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("浙商查询异常：%1$s。", "CodelssNoteHoldImpl_1", "ebg-note-banks-zsb-opa", new Object[0]), e.getMessage()), e);
        }

    }

    /**
     * Returns null, because doBiz builds the request body as a map instead of a packed string.
     */
    @Override
    public String pack(BankNoteDetailRequest request, String pagetag) {
        return null;
    }

    /**
     * Returns an empty list when totalRows or totalPages is 0. Otherwise it returns one Detail for
     * each listed bill that is not in status CS05 or CS06.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest rqst, String rspStr) {

        JSONObject root = JSONObject.parseObject(rspStr);

        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");

        if (!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 , 银行返回错误码:%1$s 错误信息:%2$s", "CodelssNoteHoldImpl_2", "ebg-note-banks-zsb-opa", new Object[0]), statusCode, statusDesc));
        }

        List<Detail> result = new ArrayList<>(1);

        JSONObject jsonBody = root.getJSONObject("body");

        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        // getInteger returns an Integer, so unboxing a missing totalRows or totalPages into int
        // throws a NullPointerException, which doBiz wraps.
        int totalRows = PageResponse.getInteger("totalRows");
        int totalPages = PageResponse.getInteger("totalPages");

        if (totalRows == 0 || totalPages == 0) {
            return result;
        }

        JSONArray CanReplyBillInfoYqtOutBean = jsonBody.getJSONArray("canApplyBillInfoYqtOutBeanList");
        for (int i = 0; i < CanReplyBillInfoYqtOutBean.size(); i++) {
            JSONObject element = CanReplyBillInfoYqtOutBean.getJSONObject(i);

            Detail detailInfo = new Detail();

            String rangeStatus = element.getString("rangeStatus");
            // The status is stored before the skip check, but a skipped Detail is never added to
            // the result.
            detailInfo.setNoteStatus(rangeStatus);

            if ("CS06".equals(rangeStatus) || "CS05".equals(rangeStatus)) {
                continue;
            }

            // The Detail is added before its fields are filled. The setters below still reach it,
            // because the list holds the same object.
            result.add(detailInfo);

            String billNo = element.getString("billNo");//票据号码
            detailInfo.setNoteNo(billNo);

            String billAmount = element.getString("billAmount");//票面金额
            detailInfo.setAmount(billAmount);

            String rangeStart = element.getString("rangeStart");//起始号码
            detailInfo.setStartNo(rangeStart);

            String rangeEnd = element.getString("rangeEnd");//结束号码
            detailInfo.setEndNo(rangeEnd);

            String billType = element.getString("billType");//票据类型
            detailInfo.setDraftType(billType);

            String issuDate = element.getString("issuDate");//出票日期
            detailInfo.setIssueDate(issuDate);

            String dueDate = element.getString("dueDate");//到期日期
            detailInfo.setDueDate(dueDate);

            String remitter = element.getString("remitter");//出票人全称
            String remitterAcctNo = element.getString("remitterAcctNo");//出票人账号
            String remitterBankNo = element.getString("remitterBankNo");//出票人开户行行号
            String remitterBankName = element.getString("remitterBankName");//出票人开户行名称

            detailInfo.setDrawerAccName(remitter);
            detailInfo.setDrawerAccNo(remitterAcctNo);
            detailInfo.setDrawerCnapsCode(remitterBankNo);
            detailInfo.setDrawerBankName(remitterBankName);


            String payee = element.getString("payee");//收款人全称
            String payeeAcctNo = element.getString("payeeAcctNo");//收款人账号
            String payeeBankNo = element.getString("payeeBankNo");//收款人开户行行号
            String payeeBankName = element.getString("payeeBankName");//收款人开户行行名

            detailInfo.setPayeeAccName(payee);
            detailInfo.setPayeeAccNo(payeeAcctNo);
            detailInfo.setPayeeCnapsCode(payeeBankNo);
            detailInfo.setPayeeBankName(payeeBankName);


            String acceptor = element.getString("acceptor");//承兑人(承兑行)全称
            String acceptorAcctNo = element.getString("acceptorAcctNo");//承兑人(承兑行)账号
            String acceptorBankNo = element.getString("acceptorBankNo");//承兑人(承兑行)行号
            String acceptorBankName = element.getString("acceptorBankName");//承兑人(承兑行)行名

            detailInfo.setAcceptorAccName(acceptor);
            detailInfo.setAcceptorAccNo(acceptorAcctNo);
            detailInfo.setAcceptorCnapsCode(acceptorBankNo);
            detailInfo.setAcceptorBankName(acceptorBankName);


            String banEndorMark = element.getString("banEndorMark");//禁止转让标识
            detailInfo.setTransferFlag(banEndorMark);

            String isAllowSplit = element.getString("isAllowSplit");//可否分包标识
            detailInfo.setGrdBag(isAllowSplit);

            String flowFlag = element.getString("flowFlag");//电子商票/纸票标志
            // IsNewECDS is always "0", and the flowFlag value is stored as CirStatus.
            detailInfo.setIsNewECDS("0");
            detailInfo.setCirStatus(flowFlag);

            // Each kept bill triggers its own fully paged endorsement query. If that query fails,
            // only IsNoteSidesError is set to "Y" and NoteSidesInfo is left unset, so one bad
            // history does not fail the whole page.
            try {
                EndorseImpl impl = new EndorseImpl();
                List<NoteSidesInfo> noteSidesInfos = impl.getMessage(rqst.getAcnt().getAccNo(), billNo, rangeStart, rangeEnd);
                detailInfo.setNoteSidesInfo(noteSidesInfos);
            } catch (Exception e) {
                detailInfo.setIsNoteSidesError("Y");
            }
        }

        return result;
    }

    /**
     * Re-parses the response and returns pageTag + 1 while pageTag is below totalPages, otherwise
     * 0 as the end sentinel. For example, with totalPages 3: 1 gives 2, 2 gives 3, and 3 gives 0.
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
     * 0 is the only value treated as past the last page.
     */
    public boolean isLastPage(int pageTag) {
        if (pageTag == 0) {
            return true;
        }

        return false;
    }
}
