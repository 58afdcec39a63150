/*
 * Sends a receive-bill application for payable notes to the bank and records the bank's answer on
 * each note. doBiz takes the base URL and client from GetStore and fills one request body with the
 * transaction date, time and batch sequence id. It adds one rd entry per NotePayableInfo with
 * drawer account, bill number, range bounds and converted amount, then sends the request. The
 * overloaded parse turns the typed response into payment states, a serial number and a bank
 * reference key on the same info objects. defaultQueryClass pairs this class with
 * QueryReceiveNotePayableImpl.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.receive;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillColbiapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillColbiapplyResponseV1;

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
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);


    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Batch size is one, though doBiz still builds an rd entry for every info in the request.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * COLBIAPPLY is also the transaction code doBiz writes into the request body.
     */
    @Override
    public String getBizCode() {
        return "COLBIAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票",
                "ReceiveNotePayableImpl_0","ebg-note-banks-icbc-opa", new Object[0]);
    }

    /**
     * Every note is accepted; no filtering happens here.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Both string-based hooks return null; building and parsing use the typed request and response
     * objects in doBiz instead.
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
     * Builds, sends and parses the application. Errors while building, such as an amount that does
     * not parse, are logged and rethrown as a service exception with the message and cause text.
     * Errors from sending or parsing are recorded on EBContext, and the method then returns null.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        String URI = "mybank/enterprise/bill/colbiapply/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestBizV1 bizContent =
                    new MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestBizV1();
            MybankEnterpriseBillColbiapplyRequestV1 bankRequest = new MybankEnterpriseBillColbiapplyRequestV1();
            bizContent.setTransCode("COLBIAPPLY");
            // An empty signDate4Test bank parameter sends the current day as yyyyMMdd, while a
            // non-empty value replaces the date verbatim. The time is still the current HHmmssSSS,
            // e.g. 09:30:00.050 becomes 093000050.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct)
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            else
                bizContent.setTranDate(signDate4Test);
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // The request's batch sequence id is sent as this submission's serial number; parse
            // later copies each info's own batch sequence id into its bank reference key.
            bizContent.setfSeqNo(request.getBankBatchSeqID());
            bizContent.setBookFlag("0");

            bankRequest.setServiceUrl(BASE_URL + URI);// 设置请求服务地址
            bankRequest.setBizContent(bizContent);// 设置请求报文bizContent参数

            List<MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestRdV1> rds = new ArrayList<>(1);
            for (int i = 0; i < infos.size(); i++) {
                MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestRdV1 rd = new
                        MybankEnterpriseBillColbiapplyRequestV1.MybankEnterpriseBillColbiapplyRequestRdV1();
                rd.setDrawerAcctNo(infos.get(i).getDrawerAccNo());
                rd.setPackNo(infos.get(i).getBillNo());
                // Long.parseLong needs the converted string to be a plain integer. Any other form
                // throws NumberFormatException, which the outer catch wraps, so the request is
                // never sent.
                rd.setRangeAmt(Long.parseLong(ParserUtils.convertYuan2CentStr(infos.get(i).getAmount())));
                rd.setRangeBgn(infos.get(i).getStartNo());
                rd.setRangeEnd(infos.get(i).getEndNo());
                rds.add(rd);
            }
            bizContent.setRd(rds);// 设置请求报文rd参数
            logger.info("提示收票银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // This inner catch covers the network call, the response logging and parse. The
            // exception is stored with setThrowableAfterSend instead of being thrown, leaving the
            // caller with null.
            try {
                MybankEnterpriseBillColbiapplyResponseV1 response = client.execute(bankRequest);// 执行请求
                logger.info("提示收票银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request,response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
            }

        } catch (Exception e) {
            logger.error("异常：", e);
            // Adds "||" and the cause's toString only when a cause exists, so an exception without
            // a cause contributes just its message.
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
    public EBBankNotePayableResponse parse(BankNotePayableRequest request, MybankEnterpriseBillColbiapplyResponseV1 response) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // A failed call with a negative return code is recorded as unknown, and zero or a positive
        // code as a failure. In both branches the bank's return message is passed along, and the
        // infos get no serial number or reference key.
        if(!response.isSuccess()){
            int code = response.getReturnCode();
            if(code<0){
                EBGNotePayableUtils.setPaymentState(infos,PaymentState.UNKNOWN,ResManager.loadKDString("交易结果未知",
                        "ReceiveNotePayableImpl_5",
                        "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            }else{
                EBGNotePayableUtils.setPaymentState(infos,PaymentState.FAIL, ResManager.loadKDString("出票申请失败",
                            "ReceiveNotePayableImpl_1","ebg-note-banks-icbc-opa", new Object[0]),
                            response.getReturnMsg());
            }
            return new EBBankNotePayableResponse(infos);
        }

        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        // Each info's bank reference key becomes its own batch sequence id, and the response's
        // batch serial number is stored as its response serial number.
        for (NotePayableInfo info : infos) {
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(batSerialNo);
        }

        // Result 6 marks every note FAIL with a bank-rejection message. Results 7 and 9 both end
        // as SUBMITED but carry different messages. Every other value is UNKNOWN.
        switch (innerCode) {
            case "6":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝",
                        "ReceiveNotePayableImpl_2","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功",
                        "ReceiveNotePayableImpl_3","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中",
                        "ReceiveNotePayableImpl_4","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知",
                        "ReceiveNotePayableImpl_5","ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
        }
        return new EBBankNotePayableResponse(infos);
    }


}
