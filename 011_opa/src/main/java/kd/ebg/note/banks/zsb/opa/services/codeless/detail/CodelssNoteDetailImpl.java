/*
 * Queries the bank's pending-reply bill list for one account and business type, page by page, and
 * turns each returned bill into a Detail. doBiz maps the request's tran type to a bank business
 * code and initialises the SDK once. It then loops: it builds a header with a fresh trace number
 * and token, sends a 100-row page request, hands the serialized response to parse, and asks
 * getNextPageTag for the following page number. isLastPage stops the loop when that number is 0.
 * For endorsement queries, parse also fetches each bill's endorser chain through EndorseImpl.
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
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class CodelssNoteDetailImpl extends AbstractNoteDetailImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelssNoteDetailImpl.class);


    /**
     * 开发者
     * @return
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务编码
     * 如：000001
     * @return
     */
    public String getBizCode() {
        // Same message type that doBiz sets on every request header.
        return "nbts_searchCanReplyBillInfoYqt";
    }

    /**
     * 业务描述
     * 如：银行支付业务
     * @return
     */
    public String getBizDesc() {
        return ResManager.loadKDString("待应答票据查询","CodelssNoteDetailImpl_0","ebg-note-banks-zsb-opa",new Object[0]);
    }

    /**
     * Always false; CodelessNoteDetailPretreatImpl names this class directly through
     * getReplyClass.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {

        String rspStr = "";
        String transCode = "";

        // Tran type codes map to bank business codes: 03 receipt, 02 accept, 10 corpEndor, 20
        // present, 18 pledge. Any other value throws before any call to the bank. These checks sit
        // outside the try, so a null tran type surfaces as a NullPointerException that is not
        // wrapped as a service exception.
        BankNoteDetailRequestBody requestBody = request.getBody();
        if (requestBody.getTranType().equals("03")) {
            transCode = "receipt";    //收票
        } else if (requestBody.getTranType().equals("02")) {
            transCode = "accept";    //出票
        } else if (requestBody.getTranType().equals("10")) {
            transCode = "corpEndor";    //背书
        } else if (requestBody.getTranType().equals("20")) {
            transCode = "present";    //提示付款
        } else if (requestBody.getTranType().equals("18")) {
            transCode = "pledge";    //质押
        } else {

            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持该业务类型查询。",
                    "CodelssNoteDetailImpl_1", "ebg-note-banks-zsb-opa", new Object[0]));
        }

        List<Detail> list = new ArrayList<Detail>(1);
        try {
            // Pages are numbered from 1; 0 is reserved as the stop marker returned by
            // getNextPageTag, and SDK setup below runs once, not per page.
            int pageTag = 1;
            //初始化SDK
            SdkInit.init();
            do {
                // The header is rebuilt for each page so every request carries its own trace
                // number and a token fetched just before sending.
                ApiHeader header = new ApiHeader();
                header.setMsgtype("nbts_searchCanReplyBillInfoYqt");
                header.setTraceno(Sequence.genSequence());
                String token = FetchTokenUtils.getToken();
                header.setToken(token);
                Map<String, Object> body = new HashMap<String, Object>(1);
                // The queried account is sent both as the certifying account and as the customer
                // account.
                body.put("certifyAcctNo", request.getAcnt().getAccNo());
                body.put("busiType", transCode);
                body.put("custAcctNo", request.getAcnt().getAccNo());
                body.put("billType", request.getBody().getDraftType());
                Map<String, Object> PageRequest = new HashMap<String, Object>(1);
                PageRequest.put("pageSize", 100);
                PageRequest.put("currentPage", pageTag);
                body.put("PageRequest", PageRequest);
                // A fresh gen16Sequence value fills eleSign on every page.
                body.put("eleSign", Sequence.gen16Sequence());
                logger.info("请求参数:{}", JSON.toJSONString(body));
                ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
                // The response is serialized back to JSON text so parse and getNextPageTag can
                // read fields such as resultcode and body by key.
                rspStr = JSON.toJSONString(data);
                logger.info("浙商返回报文：" + rspStr);

                // On a non-success code the token is first passed to SdkInit.checkToken. parse
                // then throws on the same code, so the loop ends through the catch below.
                if (!("000000".equalsIgnoreCase(data.getResultcode()))) {
                    SdkInit.checkToken(token);
                }
                List<Detail> details = parse(request, rspStr);
                list.addAll(details);
                // Worked example: with totalPages 3, pageTag goes 1, 2, 3 and then 0, giving three
                // requests. With totalPages 0 the first call returns 0 and only one request is
                // made.
                pageTag = getNextPageTag(rspStr, pageTag);
            } while (!isLastPage(pageTag));
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("浙商查询异常：%1$s。", "CodelssNoteDetailImpl_2",
                            "ebg-note-banks-zsb-opa", new Object[0]), e.getMessage()), e);
        }
        return new EBBankDetailResponse(list);
    }



    public String pack(BankNoteDetailRequest request, String pagetag) {
        return null;
    }

    /**
     * Throws when resultcode is not "000000" and returns an empty list when totalRows or
     * totalPages is 0. Otherwise it builds one Detail per entry of canReplyBillInfoYqtOutBeanList.
     * totalRows and totalPages are unboxed to int, so a missing pageResponse field throws
     * NullPointerException.
     */
    public List<Detail> parse(BankNoteDetailRequest rqst, String rspStr) {
        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        //判断本次通信是否有响应异常并作出处理
        if (!"000000".equalsIgnoreCase(statusCode)) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("查询失败 , 银行返回错误码:%1$s 错误信息:%2$s", "CodelssNoteDetailImpl_3",
                            "ebg-note-banks-zsb-opa", new Object[0]), statusCode, statusDesc));
        }
        List<Detail> result = new ArrayList<Detail>(1);
        JSONObject jsonBody = root.getJSONObject("body");
        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        int totalRows = PageResponse.getInteger("totalRows");
        int totalPages = PageResponse.getInteger("totalPages");
        if (totalRows == 0 || totalPages == 0)
            return result;
        JSONArray CanReplyBillInfoYqtOutBean = jsonBody.getJSONArray("canReplyBillInfoYqtOutBeanList");
        for (int i = 0; i < CanReplyBillInfoYqtOutBean.size(); i++) {
            JSONObject element = CanReplyBillInfoYqtOutBean.getJSONObject(i);
            Detail detailInfo = new Detail();
            // The Detail is added to the result before its fields are set; since it is the same
            // object, later setters still show in the returned list.
            result.add(detailInfo);

            String billNo = element.getString("billNo");
            detailInfo.setNoteNo(billNo);    //票据号码

            String billAmount = element.getString("billAmount");
            detailInfo.setAmount(billAmount);    //票面金额

            String rangeStart = element.getString("rangeStart");
            detailInfo.setStartNo(rangeStart);    //起始号码

            String rangeEnd = element.getString("rangeEnd");
            detailInfo.setEndNo(rangeEnd);    //截止号码

            String billType = element.getString("billType");
            detailInfo.setDraftType(billType);    //票据类型

            String issuDate = element.getString("issuDate");
            detailInfo.setIssueDate(issuDate);    //出票日

            String dueDate = element.getString("dueDate");
            detailInfo.setDueDate(dueDate);    //到期日

            String remitter = element.getString("remitter");
            String remitterAcctNo = element.getString("remitterAcctNo");
            String remitterBankNo = element.getString("remitterBankNo");
            String remitterBankName = element.getString("remitterBankName");
            detailInfo.setDrawerAccName(remitter);    //出票人
            detailInfo.setDrawerAccNo(remitterAcctNo);    //出票人账号
            detailInfo.setDrawerCnapsCode(remitterBankNo);    //出票人开户行行号
            detailInfo.setDrawerBankName(remitterBankName);    //出票人开户行行名

            String payee = element.getString("payee");
            String payeeAcctNo = element.getString("payeeAcctNo");
            String payeeBankNo = element.getString("payeeBankNo");
            String payeeBankName = element.getString("payeeBankName");
            detailInfo.setPayeeAccName(payee);    //收款人
            detailInfo.setPayeeAccNo(payeeAcctNo);    //收款人账号
            detailInfo.setPayeeCnapsCode(payeeBankNo);    //收款人开户行行号
            detailInfo.setPayeeBankName(payeeBankName);    //收款人开户行行名

            String acceptor = element.getString("acceptor");
            String acceptorAcctNo = element.getString("acceptorAcctNo");
            String acceptorBankNo = element.getString("acceptorBankNo");
            String acceptorBankName = element.getString("acceptorBankName");
            detailInfo.setAcceptorAccName(acceptor);    //承兑人
            detailInfo.setAcceptorAccNo(acceptorAcctNo);    //承兑人账号
            detailInfo.setAcceptorCnapsCode(acceptorBankNo);    //承兑人开户行行号
            detailInfo.setAcceptorBankName(acceptorBankName);    //承兑人开户行行名

            String banEndorMark = element.getString("banEndorMark");
            detailInfo.setTransferFlag(banEndorMark);    //可转让标志

            String isAllowSplit = element.getString("isAllowSplit");
            detailInfo.setGrdBag(isAllowSplit);    //是否整包

            String rangeStatus = element.getString("rangeStatus");
            detailInfo.setNoteStatus(rangeStatus);    //票据状态

            String flowFlag = element.getString("flowFlag");
            detailInfo.setIsNewECDS("0");
            detailInfo.setCirStatus(flowFlag);    //票据流通状态，存量明细走普通处理 ECDS字段设成‘0’

            String applyDate = element.getString("applyDate");
            detailInfo.setApplicationDate(applyDate);    //申请日期

            // The from* fields fill three roles at once: applicant, current holder and previous
            // holder all take the same name, account and bank values.
            String fromName = element.getString("fromName");
            String fromAcctNo = element.getString("fromAcctNo");
            String fromBankNo = element.getString("fromBankNo");
            String fromBankName = element.getString("fromBankName");
            detailInfo.setApplicantAcName(fromName);    //申请人账户名称
            detailInfo.setApplicantAcNo(fromAcctNo);    //申请人账户
            detailInfo.setApplicantBankCnaps(fromBankNo);    //申请人开户行行号
            detailInfo.setApplicantBankName(fromBankName);    //申请人开户行行名
            detailInfo.setHolderBankName(fromBankName);    //持票行名
            detailInfo.setHolderCnapsCode(fromBankNo);    //持票行号
            detailInfo.setHolderAccNo(fromAcctNo);    //持票人账号
            detailInfo.setPreHolderName(fromName);    //前手名称

            //背书明细查询连续背书人信息
            if("10".equals(rqst.getBody().getTranType())){
                try{
                    EndorseImpl impl = new EndorseImpl();
                    List<NoteSidesInfo> noteSidesInfos = impl.getMessage(rqst.getAcnt().getAccNo(),billNo,rangeStart,rangeEnd);
                    detailInfo.setNoteSidesInfo(noteSidesInfos);
                }catch (Exception e){
                    detailInfo.setIsNoteSidesError("Y");
                }
            }
        }

        return result;
    }

    /**
     * Re-parses the response to read totalPages and returns the next page number while pageTag is
     * below it, otherwise 0.
     */
    public int getNextPageTag(String rspStr, int pageTag) {
        //解析响应报文获取下一页的PageTag
        JSONObject root = JSONObject.parseObject(rspStr);
        JSONObject jsonBody = root.getJSONObject("body");
        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        int totalPages = PageResponse.getInteger("totalPages");
        if (pageTag < totalPages)
            return pageTag + 1;
        else
            return 0;
    }

    /**
     * 0 is the only value treated as past the end; getNextPageTag otherwise returns pageTag plus
     * 1, which starts from 2.
     */
    public boolean isLastPage(int pageTag) {
        //判断是否是最后一页
        if (pageTag == 0)
            return true;
        else
            return false;
    }

}
