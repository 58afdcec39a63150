/*
 * Submits a presentment-for-acceptance instruction to the bank through the SDK client and maps the
 * reply onto the payment state of every NotePayableInfo in the request. doBiz builds one record
 * per info and uses the request's bank batch sequence ID as the request serial number. It executes
 * the call inside an inner try, so a failure after sending is stored on the EBContext instead of
 * being thrown. The typed parse overload sets the bank reference and the response serial number on
 * each info. It then chooses FAIL, SUBMITED or UNKNOWN from the return code and the result field.
 * QueryAcceptNotePayableImpl is declared as the matching query class.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.accept;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillAceptbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillAceptbillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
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

/**
 * 提示承兑申请提交
 */
public class AcceptNotePayableImpl extends AbstractNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * Reports one info per batch, although doBiz loops over whatever list it receives.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ACEPTBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    /**
     * Matches every NotePayableInfo regardless of its content.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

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
        String URI = "mybank/enterprise/bill/aceptbill/V1";
        // As with the other services here, the URI has no leading slash and is concatenated
        // straight onto this base URL.
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        try{
            // 请求对象
            MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestBizV1 bizContent =
                    new MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestBizV1();

            MybankEnterpriseBillAceptbillRequestV1 bankRequest = new MybankEnterpriseBillAceptbillRequestV1();

            // 交易代码
            bizContent.setTransCode("ACEPTBILL");
            //交易日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            // An empty signDate4Test sends today's date; any other value is sent as the
            // transaction date unchanged, while the time is always taken from the clock.
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            // 交易日期(yyyyMMdd)
            if(isProduct){
                bizContent.setTranDate(DateTimeUtils.format(date,"yyyyMMdd"));
            }else {
                bizContent.setTranDate(signDate4Test);
            }
            // 交易时间(HHmmssSSS)
            bizContent.setTranTime(DateTimeUtils.format(date,"HHmmssSSS"));
            // 语言代码
            bizContent.setLanguage("zh_CN");
            // 交易请求流水号
            bizContent.setfSeqNo(request.getBankBatchSeqID());
            // The serial number set above is the request's bank batch sequence ID. parse later
            // copies that ID into each info's bank reference key, so the submission and each info
            // share the same key.
            List<MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestRdV1> rds = new ArrayList<>(1);
            // Each record takes the bill number, the range start and end, and the drawer account
            // number from the info at the same index.
            for(int i = 0; i < infos.size();i++){
                MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestRdV1 rd =
                        new MybankEnterpriseBillAceptbillRequestV1.MybankEnterpriseBillAceptbillRequestRdV1();
                //票据号码
                rd.setPackNo(infos.get(i).getBillNo());
                //汇票包起始号码
                rd.setRangeBgn(infos.get(i).getStartNo());
                //汇票包终止号码
                rd.setRangeEnd(infos.get(i).getEndNo());
                //出票人（付款人）账号
                rd.setDrwrAcctNo(infos.get(i).getDrawerAccNo());
                rds.add(rd);
            }
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("提示承兑申请银行请求参数:\n"+ JSONObject.fromObject(bankRequest).toString());
            // The inner try covers only sending and parsing. Any exception there is recorded with
            // setThrowableAfterSend and null is returned. Errors raised while building the request
            // fall to the outer catch and become a service exception.
            try {
                MybankEnterpriseBillAceptbillResponseV1 response = client.execute(bankRequest);
                logger.info("提示承兑申请银行返回参数:\n"+ JSONObject.fromObject(response).toString());
                return parse(request,response);
            }catch (Exception e){
                logger.error( "发送异常：",e );
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        }catch(Exception e){
            logger.error( "异常：",e );
            String causeMsg = Objects.nonNull(e.getCause())?"||"+e.getCause().toString():"";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]),
                            e.getMessage()+causeMsg));
        }
    }

    /**
     * When isSuccess is false, a negative return code marks all infos UNKNOWN. Any other code,
     * zero included, marks them FAIL. Both cases keep the bank's return message and return before
     * the bank reference and serial number are set.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest rqst,MybankEnterpriseBillAceptbillResponseV1 response){
        List<NotePayableInfo> infos = rqst.getNotePayableInfoList();
        if(!response.isSuccess()){
            int code = response.getReturnCode();
            if(code<0){
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "AcceptNotePayableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]),response.getReturnMsg());
            }else{
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("提示承兑申请失败", "AcceptNotePayableImpl_1", "ebg-note-banks-icbc-opa", new Object[0]),response.getReturnMsg());
            }
            return new EBBankNotePayableResponse(infos);
        }
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        for(NotePayableInfo info:infos){
            // Each info's bank reference key becomes its own bank batch sequence ID, and all infos
            // share the reply's batch serial number. This runs before the switch, so rejected
            // infos carry these values too.
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(batSerialNo);
        }
        // Result "6" fails all infos, while "7" and "9" both mark them SUBMITED with different
        // descriptions. Any other value marks them UNKNOWN.
        switch (innerCode){
            case "6":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("被银行拒绝", "AcceptNotePayableImpl_2", "ebg-note-banks-icbc-opa", new Object[0]),response.getReturnMsg());
                break;
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("指令提交成功", "AcceptNotePayableImpl_3", "ebg-note-banks-icbc-opa", new Object[0]),response.getReturnMsg());
                break;
            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "AcceptNotePayableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]),response.getReturnMsg());
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "AcceptNotePayableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]),response.getReturnMsg());
        }
        // The same list from the request is returned, now carrying the states set above.
        return new EBBankNotePayableResponse(infos);
    }

    /**
     * Keeps the parent's factory setup and then sets the servlet path and a form-urlencoded
     * Content-Type header.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type","application/x-www-form-urlencoded");
    }

}
