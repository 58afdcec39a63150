/*
 * Submits a prompt-payment application (PSAPPLY) to ICBC through the open API SDK and records the
 * outcome on each note record. doBiz builds a header plus one rd entry per NoteReceivableInfo and
 * sends it with the client and base URL from GetStore. It then passes the typed response to the
 * overloaded parse. Exceptions while building become a service exception, while exceptions during
 * sending or parsing are stored on EBContext and null is returned. Status follow-up uses
 * QueryPaymentNoteReceivableImpl.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.payment;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillPsapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillPsapplyResponseV1;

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

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        // No delay between bank calls is requested.
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // 每次发送一条记录
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPaymentNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PSAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款","PaymentNoteReceivableImpl_0","ebg-note-banks-icbc-opa",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note record is accepted by this implementation.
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
        String URI = "mybank/enterprise/bill/psapply/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        try {
            MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestBizV1 bizContent = new MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestBizV1();
            MybankEnterpriseBillPsapplyRequestV1 bankRequest = new MybankEnterpriseBillPsapplyRequestV1();
            bizContent.setTransCode(getBizCode());
            // A non-empty signDate4Test bank parameter is sent as tranDate in place of today's
            // yyyyMMdd date; tranTime always comes from the current clock.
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
            // The batch sequence ID serves as the request serial number.
            bizContent.setfSeqNo(request.getBankBatchSeqID());
            List<MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestRdV1> rds = new ArrayList<>(16);
            for (NoteReceivableInfo info : infos) {
                MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestRdV1 rd = new MybankEnterpriseBillPsapplyRequestV1.MybankEnterpriseBillPsapplyRequestRdV1();
                // The holder account comes from each info's drawer account number, not from the
                // request's own account.
                rd.setHolderAcctNo(info.getDrawerAccNo());
                rd.setPackNo(info.getBillNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                rd.setRemark(info.getExplanation());
                rds.add(rd);
            }
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("提示付款银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // Only send and parse sit in this inner try; their failures are logged, handed to
            // setThrowableAfterSend, and end in return null rather than an exception.
            try {
                MybankEnterpriseBillPsapplyResponseV1 response = client.execute(bankRequest);
                logger.info("提示付款银行响应参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request, response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
            }
        } catch (Exception e) {
            logger.error("异常：", e);
            // Any cause is appended after "||" to the service exception message.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]), new Object[]{e.getMessage() + causeMsg}));

        }
        return null;
    }

    /**
     * Unlike the endorsement flow, a successful call is not checked for a result code, so every
     * record becomes SUBMITED.
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillPsapplyResponseV1 response) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // A failed call with a negative return code leaves all records UNKNOWN; any other code
        // marks them all FAIL with the bank's message.
        if (!response.isSuccess()) {
            int code = response.getReturnCode();
            if (code < 0) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,ResManager.loadKDString("交易结果未知", "EndorseNoteReceivableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("提示付款失败", "PaymentNoteReceivableImpl_1", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            }
            return new EBBankNoteReceivableResponse(infos);
        }
        // Each record gets its own bankBatchSeqId as the bank reference key and the response's
        // batch serial number before being marked SUBMITED.
        for (NoteReceivableInfo info : infos) {
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(response.getBatSerialNo());
            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED, ResManager.loadKDString("指令提交成功", "PaymentNoteReceivableImpl_2", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }
    }
