/*
 * Sends a sign-in instruction for one receivable note to the bank's open API and records the
 * outcome on the request's infos. doBiz builds the header from the batch sequence ID and the first
 * info, maps that info's operation code to a business type, and marks a refusal when its otherInfo
 * is "SU01". It executes the request through GetStore's client and passes the typed response to
 * the two-argument parse overload. Send-time and parse exceptions are stored on EBContext and
 * return null, while errors while building the request become a service exception.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.signin;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillSigcmtbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillSigcmtbillResponseV1;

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

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }
    @Override
    public int getBatchSize() {
        // doBiz reads only the first info, so each request carries one note.
        return 1;
    }
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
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
        return ResManager.loadKDString("票据签收","SigninNoteReceivableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }
    @Override
    public boolean match(NoteReceivableInfo info) {
        // Accepts every info unconditionally.
        return true;
    }

    /**
     * 交易
     * @param request
     * @return 发送成功：解析
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        String URI = "mybank/enterprise/bill/sigcmtbill/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // This line runs before the try block, so an empty info list throws
        // IndexOutOfBoundsException straight to the caller instead of becoming a service
        // exception.
        NoteReceivableInfo info = infos.get(0);
        try{
            MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestBizV1 bizContent = new MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestBizV1();
            MybankEnterpriseBillSigcmtbillRequestV1 bankRequest = new MybankEnterpriseBillSigcmtbillRequestV1();
            bizContent.setTransCode("SIGCMTBILL");
            // An empty signDate4Test bank parameter sends today's date as yyyyMMdd, and a
            // non-empty one is sent unchanged as the date. The HHmmssSSS time still comes from the
            // current clock either way.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            } else {
                bizContent.setTranDate(signDate4Test);
            }
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(request.getBankBatchSeqID());//企业端交易流水号
            // otherInfo feeds both the sign operator here and the refusal check below, so one
            // value drives both fields.
            bizContent.setSignOper(info.getOtherInfo());//签收经办

            List<MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestRdV1> rds = new ArrayList<>(1);
            MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestRdV1 rd = new MybankEnterpriseBillSigcmtbillRequestV1.MybankEnterpriseBillSigcmtbillRequestRdV1();
            rd.setSignAcctNo(info.getDrawerAccNo());//签收账号
            rd.setPackNo(info.getBillNo());//包号（单票包号）//变更情形：包号   其他情形：票据号码
            rd.setRangeBgn(info.getStartNo());//起始号码
            rd.setRangeEnd(info.getEndNo());//终止号码

            // 业务类型转换
            String code = info.getOperationCode();
            // Operation codes not listed below, including null (the comparisons call equals on the
            // literals), fall back to NES_AC_02, the same value "02" selects. Example: "18" gives
            // NES_PD_02, "20" gives CPR_PS_02, and "05" gives NES_AC_02.
            String transCode = "NES_AC_02";
            if("02".equals(code)){//提保--->非银人民币提保/汇票质押：NES_AC_02
                transCode = "NES_AC_02";
            }else if("03".equals(code)){//提货--->非银人民币提货/商票提货：NES_RB_02
                transCode = "NES_RB_02";
            }else if("10".equals(code)){//代付--->非银人民币付款：NES_ED_02
                transCode = "NES_ED_02";
            }else if("18".equals(code)){//付款--->人行人民币付款：NES_PD_02
                transCode = "NES_PD_02";
            }else if("20".equals(code)){//质押--->汇票质押：CPR_PS_02
                transCode = "CPR_PS_02";
            }
            rd.setBusiType(transCode);//签收业务码
            // otherInfo must be non-null, because equals is called on it and a
            // NullPointerException here becomes a service exception through the outer catch. Only
            // "SU01" sets result CP06 with the explanation as reason; for any other value, neither
            // field is set on the record.
            if(info.getOtherInfo().equals("SU01")){
                rd.setSignResult("CP06");//签收结果 拒绝
                rd.setReason(info.getExplanation());//拒绝原因
            }
            rds.add(rd);
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL+URI);
            bankRequest.setBizContent(bizContent);
            logger.info("签收银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillSigcmtbillResponseV1 response ;
            // Exceptions from execute, the response logging or parse are kept on EBContext as
            // thrown after sending and yield null, so they never reach the outer catch.
            try {
                response = (MybankEnterpriseBillSigcmtbillResponseV1) client.execute(bankRequest);
                logger.info("签收银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request,response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        }catch (Exception e){
            logger.error("异常：", e);
            // A present cause is appended after "||", so the service exception shows both the
            // message and the cause's toString.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }

    }

    /**
     * 解析
     * @param rqst
     * @param response
     * @return
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest rqst, MybankEnterpriseBillSigcmtbillResponseV1 response) {
        List<NoteReceivableInfo> infos = rqst.getNoteReceivableInfos();
        if(!response.isSuccess()){
            int code = response.getReturnCode();
            if(code < 0){//返回码小于0：结果未知
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "SigninNoteReceivableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
            }else {//交易失败
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("签收失败", "SigninNoteReceivableImpl_1", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
            }
            return new EBBankNoteReceivableResponse(infos);
        }

        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        for(NoteReceivableInfo info : infos){
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(batSerialNo);
        }
        // 6-被银行拒绝  7-成功  9-正在处理中
        switch(innerCode){
            case "6":
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("被银行拒绝", "SigninNoteReceivableImpl_2", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
                break;
            case "7":
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("指令提交成功", "SigninNoteReceivableImpl_3", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
                break;
            case "9":
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "SigninNoteReceivableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
                break;
            default:
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "SigninNoteReceivableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }

    /**
     * doBiz does not call this string-based pack or the string-based parse below; it uses the
     * typed parse overload, and both of these return null.
     */
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }
}
