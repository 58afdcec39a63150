/*
 * Submits a cancellation for payable notes to the bank and maps the bank's answer onto each note's
 * payment state. doBiz takes the base URL and client from GetStore and builds one request body.
 * The body's rd list holds one entry per NotePayableInfo in the request. doBiz sends the request
 * and passes the typed response to the overloaded parse. That parse writes state, message and
 * serial number into the same info objects it returns. The string-based pack and parse overrides
 * return null, so all the work happens in doBiz, and defaultQueryClass pairs this class with
 * QueryCancleNotePayableImpl.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.cancle;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillRevobillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillRevobillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNotePayableImpl.class);


    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * A batch size of one, matching the rd list's initial capacity of one, though doBiz still adds
     * an entry for every info it is given.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * REVOBILL is also the transaction code doBiz writes into the request body.
     */
    @Override
    public String getBizCode() {
        return "REVOBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销","CancleNotePayableImpl_0","ebg-note-banks-icbc-opa", new Object[0]);
    }

    /**
     * Every note is accepted here; an unsupported operation code is only rejected later, inside
     * doBiz.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Both string-based hooks return null because the request is built and read as typed SDK
     * objects in doBiz.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    /**
     * Builds, sends and parses the cancellation. Any exception while building, including an
     * unsupported operation code, is logged and rethrown as a service exception carrying the
     * message plus the cause text. An exception while sending or parsing is instead stored on
     * EBContext, and the method then returns null.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        String URI = "mybank/enterprise/bill/revobill/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
         try {
            MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1 bizContent =
                    new MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1();
            MybankEnterpriseBillRevobillRequestV1 bankRequest = new MybankEnterpriseBillRevobillRequestV1();
            bizContent.setTransCode("REVOBILL");
            // An empty signDate4Test bank parameter means the current day is sent as yyyyMMdd,
            // while a non-empty value replaces the date as is. The time always comes from the
            // clock as HHmmssSSS, e.g. 14:05:09.123 becomes 140509123.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct)
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            else
                bizContent.setTranDate(signDate4Test);
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // The request's batch sequence id is sent as this submission's serial number.
            bizContent.setfSeqNo(request.getBankBatchSeqID());
            bizContent.setBatFlag("0");

            List<MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestRdV1> rds = new ArrayList<>(1);
            for (NotePayableInfo info : infos) {
                 MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestRdV1 rd = new
                         MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestRdV1();
                 rd.setPackNo(info.getBillNo());
                 rd.setRangeBgn(info.getStartNo());
                 rd.setRangeEnd(info.getEndNo());
                 rd.setHolderAcctId(info.getDrawerAccNo());
                 // Operation code 02 maps to business type NES_AC_01 and 03 to NES_RB_01. Any
                 // other code throws before the call is made, and the outer catch wraps that
                 // exception.
                 if ("02".equals(info.getOperationCode())) {
                     rd.setBusinessType("NES_AC_01");
                 } else if ("03".equals(info.getOperationCode())) {
                     rd.setBusinessType("NES_RB_01");
                 } else {
                     throw EBExceiptionUtil.serviceException("unsurpport Cancle type");
                 }
                rds.add(rd);
            }

            bizContent.setRd(rds);// 设置请求报文rd参数

            bankRequest.setServiceUrl(BASE_URL + URI);// 设置请求服务地址
            bankRequest.setBizContent(bizContent);// 设置请求报文bizContent参数
            logger.info("应付撤销申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // This inner catch covers the call, the response logging and parse; the exception is
            // recorded with setThrowableAfterSend rather than thrown, so control falls through to
            // return null.
            try {
                MybankEnterpriseBillRevobillResponseV1 response = client.execute(bankRequest);// 执行请求
                logger.info("应付撤销申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request,response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
             }

         } catch (Exception e) {
            logger.error("异常：", e);
             // The cause is appended only when present, so message X with cause Y becomes X, then
             // "||", then Y's toString.
             String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
             throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s",
                     "NoteDetailImpl_10","ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
         }
        return null;

    }


    /**
     * Writes the outcome into the request's own info list and returns that list wrapped in a new
     * response.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest request, MybankEnterpriseBillRevobillResponseV1 response) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
         // When the call is not successful, a negative return code leaves the outcome unknown,
         // while zero or a positive code marks every note failed. Both branches attach the bank's
         // return message, and no serial number is set.
         if(!response.isSuccess()){
             int code = response.getReturnCode();
             if(code<0){
                 EBGNotePayableUtils.setPaymentState(infos,PaymentState.UNKNOWN,ResManager.loadKDString("交易结果未知",
                         "CancleNotePayableImpl_4",
                         "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
             }else{
                 EBGNotePayableUtils.setPaymentState(infos,PaymentState.FAIL,ResManager.loadKDString("撤回申请失败",
                         "CancleNotePayableImpl_1",
                         "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
             }
             return new EBBankNotePayableResponse(infos);
         }

         // On success every info first receives the batch serial number. The result code then
         // decides the state: 6 fails, 7 and 9 are submitted, and any other value stays unknown.
         String innerCode = response.getResult();
         String batSerialNo = response.getBatSerialNoOut();
         for (NotePayableInfo info : infos) {
             info.setRspserialno(batSerialNo);
                    }
         switch (innerCode) {
             case "6":
                 EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝",
                         "CancleNotePayableImpl_2","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                 break;
             case "7":
             case "9":
                 EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功",
                         "CancleNotePayableImpl_3","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                 break;
             default:
                 EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
                         "CancleNotePayableImpl_4","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
         }
         return new EBBankNotePayableResponse(infos);
    }
}
