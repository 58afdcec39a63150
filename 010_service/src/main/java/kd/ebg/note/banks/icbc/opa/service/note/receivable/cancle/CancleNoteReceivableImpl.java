/*
 * Sends a withdrawal request for receivable notes to the bank through the DefaultIcbcClient SDK
 * and writes the reply back onto the request's own NoteReceivableInfo objects. doBiz turns every
 * info into one rd row, choosing the bank business type from the info's operation code, and sends
 * the request to GetStore's base URL plus the revobill path. It then passes the typed response to
 * the overloaded parse. That parse stores the bank batch serial number on every info and sets a
 * PaymentState from the return code and result. The string-based pack and parse overrides return
 * null, so the exchange runs only through doBiz.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillRevobillRequestV1;
import com.icbc.api.request.MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestBizV1;
import com.icbc.api.request.MybankEnterpriseBillRevobillRequestV1.MybankEnterpriseBillRevobillRequestRdV1;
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
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public long getBankInterval(){
        return 0;
    }

    @Override
    public  int getBatchSize(){
        // Batch size 1 matches the one-slot row list that doBiz allocates.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回", "CancleNoteReceivableImpl_0", "ebg-note-banks-icbc-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // Joined to the base URL by plain concatenation with no separator added.
        String URI = "mybank/enterprise/bill/revobill/V1";
        String BASE_URL =  GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        try {

            MybankEnterpriseBillRevobillRequestBizV1 bizContent = new MybankEnterpriseBillRevobillRequestBizV1();
            MybankEnterpriseBillRevobillRequestV1 bankRequest = new MybankEnterpriseBillRevobillRequestV1();
            bizContent.setTransCode("REVOBILL");
            // A non-empty bank parameter signDate4Test replaces TranDate verbatim, while TranTime
            // still comes from the clock; an empty value means today's date is used.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            // One Date feeds both TranDate and TranTime, so a reading of 09:30:00.045 gives
            // TranTime 093000045 on the same day as TranDate.
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            }else {
                bizContent.setTranDate(signDate4Test);
            }
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // fSeqNo carries the batch sequence ID, tying the bank request to this batch.
            bizContent.setfSeqNo(request.getBankBatchSeqID());
            bizContent.setBatFlag("0");
            // Sized for the single info that getBatchSize allows, but the list still grows if more
            // infos arrive, with one row per info in list order.
            List<MybankEnterpriseBillRevobillRequestRdV1>  rds = new ArrayList<>(1);
            for(NoteReceivableInfo info : infos){
                MybankEnterpriseBillRevobillRequestRdV1 rd = new MybankEnterpriseBillRevobillRequestRdV1();
                rd.setPackNo(info.getBillNo());//票据编码
                rd.setRangeBgn(info.getStartNo());//起始号码
                rd.setRangeEnd(info.getEndNo());//截至号码
                rd.setHolderAcctId(info.getDrawerAccNo());//申请人账号,需要看下信息和卡片是否一致
                // The operation code picks the business type: only "10", "20", "11" and "18" are
                // accepted. Any other value, null included, throws before anything is sent, and
                // the outer catch rewraps that error with the query-failure text.
                String busiType = info.getOperationCode();
                if ("10".equals(busiType)){
                    rd.setBusinessType("NES_ED_01");//撤回到期清收
                }else if ("20".equals(busiType)){
                    rd.setBusinessType("NES_PS_01");//撤回提示付款
                }else if ("11".equals(busiType)){
                    rd.setBusinessType("NES_DI_01");//撤回未到期贴现
                }else if ("18".equals(busiType)) {
                    rd.setBusinessType("NES_PD_01");//撤回到期贴现
                }else {
                    throw EBExceiptionUtil.serviceException("unsurpport Cancle type");
                }
                rds.add(rd);
            }
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL+URI);
            bankRequest.setBizContent(bizContent);
            logger.info("应收撤销申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());

            MybankEnterpriseBillRevobillResponseV1 response;
            // Any exception from execute or from parse is logged, recorded through
            // setThrowableAfterSend, and turned into a null return. Errors raised while building
            // reach the outer catch instead.
            try {
                response = client.execute(bankRequest);
                logger.info("应付撤销申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request, response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            // Logs the error, then rethrows it with the message plus "||" and the cause's toString
            // when a cause exists. For example, the unsupported-type error becomes the %s argument
            // of the localized text.
            logger.error("异常：",e);
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa"), e.getMessage() + causeMsg));
        }
    }

    /**
     * Updates the request's infos in place and returns them wrapped. When isSuccess is false, a
     * negative return code gives UNKNOWN and zero or above gives FAIL, and no serial number is
     * stored.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillRevobillResponseV1 response) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        if (!response.isSuccess()) {
            int code = response.getReturnCode();
            if (code < 0) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "CancleNoteReceivableImpl_4", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("撤回申请失败", "CancleNoteReceivableImpl_1", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            }
            return new EBBankNoteReceivableResponse(infos);
        }
        // The serial number comes from getBatSerialNoOut and is stored as rspserialno on every
        // info before the result is checked.
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNoOut();
        for(NoteReceivableInfo info:infos){
            info.setRspserialno(batSerialNo);
        }


        // Result "6" gives FAIL, while "7" and "9" share SUBMITED with one message and anything
        // else gives UNKNOWN. A null result makes equals throw, and doBiz's inner catch turns that
        // into a null return.
        if (innerCode.equals("6") ) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝", "CancleNoteReceivableImpl_2", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
        } else if (innerCode.equals("7") ||innerCode.equals("9")) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功", "CancleNoteReceivableImpl_3", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,  ResManager.loadKDString("交易结果未知", "CancleNoteReceivableImpl_4",  "ebg-note-banks-icbc-opa"), response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);

    }
}
