/*
 * Sends a note-revocation instruction for payable notes to the bank through the DefaultIcbcClient
 * SDK and writes the reply back onto the request's own NotePayableInfo objects. doBiz turns every
 * info into one rd row, sends the request to GetStore's base URL plus the adstbill path, and
 * passes the typed response to the overloaded parse. That parse stores the bank batch serial
 * number and a PaymentState on every info and wraps the same list in the result. The string-based
 * pack and parse overrides return null, so the exchange runs only through doBiz.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.revocation;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillAdstbillRequestV1;
import com.icbc.api.request.MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestBizV1;
import com.icbc.api.request.MybankEnterpriseBillAdstbillRequestV1.MybankEnterpriseBillAdstbillRequestRdV1;
import com.icbc.api.response.MybankEnterpriseBillAdstbillResponseV1;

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

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RevocationNotePayableImpl.class);

    @Override
    public long getBankInterval(){
        return 0;
    }

    @Override
    public  int getBatchSize(){
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same value as the TransCode that doBiz puts on the request.
        return "ADSTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票", "RevocationNotePayableImpl_0", "ebg-note-banks-icbc-opa");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Returns null because doBiz builds typed SDK request objects rather than a packed string.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Joined to the base URL by plain concatenation with no separator added, so the base URL
        // must already end where this path can follow.
        String URI = "mybank/enterprise/bill/adstbill/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try {
            MybankEnterpriseBillAdstbillRequestBizV1 bizContent = new MybankEnterpriseBillAdstbillRequestBizV1();
            MybankEnterpriseBillAdstbillRequestV1 bankRequest = new MybankEnterpriseBillAdstbillRequestV1();
            bizContent.setTransCode("ADSTBILL");
            // A non-empty bank parameter signDate4Test replaces the transaction date verbatim,
            // while TranTime still comes from the clock; an empty value means today's date is
            // used.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            // One Date feeds both TranDate and TranTime, so both come from the same instant; a
            // clock reading of 14:05:09.123 gives TranTime 140509123.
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
            bizContent.setRemark("null");

            // Each info becomes one rd row in list order; an empty info list yields a request with
            // no rows.
            List<MybankEnterpriseBillAdstbillRequestRdV1>  rds = new ArrayList<>(16);
            for (NotePayableInfo info : infos){
                MybankEnterpriseBillAdstbillRequestRdV1 rd = new MybankEnterpriseBillAdstbillRequestRdV1();
                rd.setDrwrAcctId(info.getDrawerAccNo());  // 出票人账号
                rd.setRangeBgn(info.getStartNo());        // 起始号码
                rd.setRangeEnd(info.getEndNo());          // 截至号码
                rd.setPackNo(info.getBillNo());           // 票据编码
                rds.add(rd);
            }

            bankRequest.setServiceUrl(BASE_URL+URI);
            bizContent.setRd(rds);
            bankRequest.setBizContent(bizContent);
            logger.info("撤票申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());

            MybankEnterpriseBillAdstbillResponseV1 response;
            // Any exception from execute or from parse is logged, recorded through
            // setThrowableAfterSend, and turned into a null return. This keeps failures after
            // sending apart from failures while building, which the outer catch rethrows.
            try {
                response = client.execute(bankRequest);
                logger.info("撤票申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request, response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            // The rethrown text is the message plus, when a cause exists, "||" and the cause's
            // toString. For example, message "x" with a bare IllegalStateException cause gives
            // "x||java.lang.IllegalStateException".
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa"), e.getMessage() + causeMsg));
        }
    }

    /**
     * Updates the request's infos in place and returns them wrapped. When isSuccess is false, the
     * return code decides the state: a negative code gives UNKNOWN and zero or above gives FAIL.
     * In that case no serial number is stored.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest request, MybankEnterpriseBillAdstbillResponseV1 response) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        if (!response.isSuccess()) {
            int code = response.getReturnCode();
            if (code < 0) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "RevocationNotePayableImpl_5", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("撤票申请失败", "RevocationNotePayableImpl_1", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            }
            return new EBBankNotePayableResponse(infos);
        }
        // On success every info first receives the batch serial number as its obssid, whatever the
        // result turns out to be.
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        for(NotePayableInfo info:infos){
            info.setObssid(batSerialNo);
        }


        // Result "6" gives FAIL, while "7" and "9" both give SUBMITED with different messages. Any
        // other value, such as "8", gives UNKNOWN.
        switch (innerCode) {
            case "6":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("被银行拒绝", "RevocationNotePayableImpl_2", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功", "RevocationNotePayableImpl_3", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "RevocationNotePayableImpl_4", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "RevocationNotePayableImpl_5", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
        }
        return new EBBankNotePayableResponse(infos);
    }

}
