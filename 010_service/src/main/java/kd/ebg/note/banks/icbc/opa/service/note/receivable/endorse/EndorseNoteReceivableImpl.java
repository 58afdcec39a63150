/*
 * Submits a bill endorsement application to ICBC through its open API SDK and turns the bank's
 * reply into states on the request's note records. doBiz takes the shared client and base URL from
 * GetStore and fills one header plus one rd entry per NoteReceivableInfo. It sends the request and
 * hands the typed response to the overloaded parse. Exceptions while building the request become a
 * service exception; exceptions while sending or parsing are stored on EBContext, and doBiz
 * returns null. Follow-up status checks use QueryEndorseNoteReceivableImpl, returned by
 * defaultQueryClass.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillEndtbilappRequestV1;
import com.icbc.api.response.MybankEnterpriseBillEndtbilappResponseV1;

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
import kd.ebg.note.banks.icbc.opa.service.note.util.BoshAcntAreaCodeUtil;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        // No wait is requested between bank calls for this operation.
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // 每次发送一条记录
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ENDTBILAPP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书","EndorseNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note record, so any endorsement request routed here is handled by this
        // implementation.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String s) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        String URI = "mybank/enterprise/bill/endtbilapp/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        try {
            MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestBizV1 bizContent = new MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestBizV1();
            MybankEnterpriseBillEndtbilappRequestV1 bankRequest = new MybankEnterpriseBillEndtbilappRequestV1();
            bizContent.setTransCode(getBizCode());
            // A non-empty signDate4Test bank parameter is sent verbatim as tranDate in place of
            // today's yyyyMMdd date, while tranTime still comes from the current clock.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            } else {
                bizContent.setTranDate(signDate4Test);
            }
            // The same Date instance feeds both date and time, so in production they come from a
            // single clock reading.
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // The batch sequence ID is the request serial number; parse later copies each info's
            // bankBatchSeqId into bankRefKey.
            bizContent.setfSeqNo(request.getBankBatchSeqID());
            bizContent.setApplyType("1");
            List<MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestRdV1> rds = new ArrayList<>(16);
            for (NoteReceivableInfo info : infos) {
                String acc_no = info.getPayeeAccNo();
                // The payee account number is rewritten on the info itself before use, so
                // endrseeAcctId below and the caller's record both carry the converted value.
                info.setPayeeAccNo(BoshAcntAreaCodeUtil.getAccNoWithoutAreaCode(acc_no,info.getPayeeBankName()));
                MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestRdV1 rd = new MybankEnterpriseBillEndtbilappRequestV1.MybankEnterpriseBillEndtbilappRequestRdV1();
                rd.setNotNegotiableFlag(info.getTransferFlag());
                rd.setPackNo(info.getBillNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                rd.setEndrsrAcctId(request.getAcnt().getAccNo());
                // The flag from SameBankUtil is sent as endrseeIsIcbc and also decides whether a
                // CNAPS code must be added.
                String flag = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),info.getPayeeBankName());
                rd.setEndrseeIsIcbc(flag);
                rd.setEndrseeAcctId(info.getPayeeAccNo());
                rd.setEndrseeName(info.getPayeeAccName());
                rd.setPayRemark(info.getExplanation());
                // Only when the flag is "0" is the payee bank's CNAPS code sent as the endorsee's
                // account servicer; otherwise that field stays unset.
                if (flag.equals("0")){
                    rd.setEndrseeAcctSvcr(info.getPayeeBankCnaps());
                }
                // For example, an amount of 12.34 yuan becomes "1234" and then 1234L; a conversion
                // or parse error here is still inside the outer try and surfaces as a service
                // exception.
                rd.setTransAmount(Long.parseLong(ParserUtils.convertYuan2CentStr(info.getAmount())));   //金额由元转为分
                rds.add(rd);
            }
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("背书申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // Only the send and parse are in this inner try: a failure here is logged, stored via
            // setThrowableAfterSend, and the method falls through to return null instead of
            // throwing.
            try {
                MybankEnterpriseBillEndtbilappResponseV1 response = client.execute(bankRequest);
                logger.info("背书申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request, response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
            }
        } catch (Exception e) {
            logger.error("异常：", e);
            // Any cause is appended after "||" to the message, e.g. "message||" followed by the
            // cause's toString.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]), new Object[]{e.getMessage() + causeMsg}));

        }
        return null;
    }

    /**
     * Sets a state on every info in the request and wraps that same list in the returned response.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request,MybankEnterpriseBillEndtbilappResponseV1 response){
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        if (!response.isSuccess()){
            int code = response.getReturnCode();
            // On a call-level failure, a negative return code is treated as an undetermined
            // outcome (UNKNOWN), while zero or positive codes mark every record FAIL with the
            // bank's message.
            if (code < 0){
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,ResManager.loadKDString( "交易结果未知","EndorseNoteReceivableImpl_4","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
            }else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("背书失败","EndorseNoteReceivableImpl_1","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
            }
            return new EBBankNoteReceivableResponse(infos);
        }
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        // Reference key and bank batch serial number are stamped on every record before the state
        // is chosen, so they are present whatever the result code.
        for (NoteReceivableInfo info : infos) {
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(batSerialNo);
        }
        // The result code picks the state: "6" gives FAIL, "7" or "9" gives SUBMITED, and any
        // other value gives UNKNOWN, each carrying the bank's return message.
        if (innerCode.equals("6")){
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,ResManager.loadKDString( "被银行拒绝","EndorseNoteReceivableImpl_2","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
        }else if (innerCode.equals("7") || innerCode.equals("9")){
            EBGNoteReceivableUtils.setPaymentState(infos,PaymentState.SUBMITED,ResManager.loadKDString("指令提交成功","EndorseNoteReceivableImpl_3","ebg-note-banks-icbc-opa",new Object[0]),response.getReturnMsg());
        }else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,ResManager.loadKDString("交易结果未知","EndorseNoteReceivableImpl_4","ebg-note-banks-icbc-opa",new Object[0]), response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }
}
