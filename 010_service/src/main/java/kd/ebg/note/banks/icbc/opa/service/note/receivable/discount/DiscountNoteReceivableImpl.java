/*
 * Submits a bill discount application to the bank's open API through its SDK client and records
 * the outcome on the notes being discounted. doBiz takes the header fields from the first
 * NoteReceivableInfo, adds one rd entry per info and may attach one invoice, checking liquidation
 * method, interest payer and the invoice check code along the way. parse then writes the bank
 * reference, the bank batch serial and a payment state onto the same info objects and wraps them
 * in the response. A failure while sending is stored on EBContext and yields null, while any other
 * failure becomes a service exception.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.discount;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillDsctbilappRequestV1;
import com.icbc.api.response.MybankEnterpriseBillDsctbilappResponseV1;

import java.math.BigDecimal;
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

/**
 * 票据贴现申请，DSCTBILAPP
 */
public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(DiscountNoteReceivableImpl.class);

    /**
     * Requests here are built and sent in doBiz with the SDK client, so this string packer has
     * nothing to produce and returns null.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        return null;
    }

    /**
     * The SDK response is handled by the two-argument parse below; this string-based parser
     * returns null.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        return null;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * One per batch; doBiz still loops over every supplied info for the rd list but reads all
     * header fields from the first one.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Follow-up status checks for submitted discounts go to this query implementation.
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DSCTBILAPP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现", "DiscountNoteReceivableImpl_0", "ebg-note-banks-icbc-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {

        // Joined to the base URL with no separator, so any slash between them has to come from
        // GetStore.getBaseUrl().
        String URI = "mybank/enterprise/bill/dsctbilapp/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();

        List<NoteReceivableInfo> infos = bankRequest.getNoteReceivableInfos();

        try {

            /*
             *创建接口调用参数实例
             */
            MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestBizV1 bizContent =
                    new MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestBizV1();
            MybankEnterpriseBillDsctbilappRequestV1 request = new MybankEnterpriseBillDsctbilappRequestV1();

            bizContent.setTransCode("DSCTBILAPP");
            // An empty or absent signDate4Test means production, where the trade date is today in
            // yyyyMMdd; otherwise the configured value is sent as is.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            } else {
                // 测试参数配置时使用指定的交易日期
                bizContent.setTranDate(signDate4Test);
            }
            // The time is always taken from the current clock, even when a test trade date is
            // configured.
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(bankRequest.getBankBatchSeqID());
            bizContent.setHolderAcctId(infos.get(0).getDrawerAccNo());
            // The SameBankUtil result is stored as a code string, sent as the same-bank flag and
            // compared with "1" in the liquidation check below.
            String oppSameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), infos.get(0).getPayeeBankName());
            bizContent.setIfDscntIcbc(oppSameBank);
            //贴现人
            String accSameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), infos.get(0).getAcceptorBankName());
            // A "0" result sends account type "2" with the acceptor bank's CNAPS code as the id;
            // any other result sends type "1" with the acceptor account number.
            if (accSameBank.equals("0")) {
                bizContent.setEtyAccType("2");
                bizContent.setEtyAccId(infos.get(0).getAcceptorBankCnaps());
            } else {
                bizContent.setEtyAccType("1");
                bizContent.setEtyAccId(infos.get(0).getAcceptorAccNo());
            }
            bizContent.setEtyAccName(infos.get(0).getAcceptorAccName());
            //贴入人账号及行号
            bizContent.setDscntBkAcc(infos.get(0).getPayeeAccNo());
            bizContent.setDscntBkBakno(infos.get(0).getPayeeBankCnaps());
            bizContent.setIfTransAllow(infos.get(0).getTransferFlag());

            bizContent.setDscntType("RM00");
            bizContent.setLoanUsage(infos.get(0).getExplanation());

            // An autoAccept value of "0" selects SM00 liquidation, and that choice is then
            // rejected when the discounting bank was reported as the same bank ("1"); any other
            // value selects SM01.
            boolean autoAccept = infos.get(0).getAutoAccept().equals("0");
            if (autoAccept) {
                bizContent.setLiquidMethod("SM00");
                if (oppSameBank.equals("1")) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴入人是工行时，必须是线下清算", "DiscountNoteReceivableImpl_5",
                            "ebg-note-banks-icbc-opa"));
                }
            } else {
                bizContent.setLiquidMethod("SM01");
            }

            bizContent.setIfPack("0");
            // Only discount type "1" is accepted; it is checked before the interest type "01" is
            // set, so any other value stops the request before it is sent.
            if (!"1".equals(infos.get(0).getDiscountType())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该银行只支持持票人付息", "DiscountNoteReceivableImpl_6",
                        "ebg-note-banks-icbc-opa"));
            }
            bizContent.setInterestType("01");

            List<MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestRdV1> rds = new ArrayList<>(16);
            for (NoteReceivableInfo info : infos) {
                MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestRdV1 rd =
                        new MybankEnterpriseBillDsctbilappRequestV1.MybankEnterpriseBillDsctbilappRequestRdV1();
                // Each info becomes its own rd entry carrying its bill number, sub-range, rate and
                // amount.
                rd.setPackNo(info.getBillNo());
                rd.setRangeBgn(info.getStartNo());
                rd.setRangeEnd(info.getEndNo());
                rd.setTradeRate(info.getDisCountRate());

                // The yuan amount is turned into a cent string and parsed as a long; a string that
                // parseLong cannot read throws NumberFormatException, which the outer catch turns
                // into a service exception.
                rd.setDscntAmt(Long.parseLong(ParserUtils.convertYuan2CentStr(info.getAmount())));

                rds.add(rd);
            }
            String invcAmt = infos.get(0).getInvcAmt();
            // An invoice is attached only when both its amount and its type are non-empty;
            // otherwise no ticket list is set.
            if (StringUtils.isNotEmpty(invcAmt) && StringUtils.isNotEmpty(infos.get(0).getInvcType())) {
                List<MybankEnterpriseBillDsctbilappRequestV1.TicketInfo> ticketList = new ArrayList<>(1);
                MybankEnterpriseBillDsctbilappRequestV1.TicketInfo ticket = new MybankEnterpriseBillDsctbilappRequestV1.TicketInfo();
                ticket.setInvcType(infos.get(0).getInvcType());
                ticket.setInvcNo(infos.get(0).getInvcNo());
                ticket.setInvcCode(infos.get(0).getInvcCode());
                // The invoice amount is parsed with new BigDecimal, so non-numeric text fails here
                // and is reported through the outer catch.
                ticket.setInvcAmt(Long.parseLong(ParserUtils.convertYuan2CentStr(new BigDecimal(invcAmt))));
                ticket.setInvcDate(infos.get(0).getInvcDate());
                // Invoice types 004, 007 and 026 need a non-empty check code; for other types no
                // check code is set.
                if ("004".equals(infos.get(0).getInvcType()) || "007".equals(infos.get(0).getInvcType())
                        || "026".equals(infos.get(0).getInvcType())) {//这些发票类型必须输发票校验码
                    String invcChkNo = infos.get(0).getInvcChkNo();
                    if (StringUtils.isEmpty(invcChkNo)) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("发票校验码必输", "DiscountNoteReceivableImpl_7",
                                "ebg-note-banks-icbc-opa"));
                    }
                    ticket.setInvcChkNo(invcChkNo);
                }
                ticketList.add(ticket);
                bizContent.setTicketList(ticketList);
            }
            bizContent.setRd(rds);
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("贴现申请银行请求参数:\n" + JSONObject.fromObject(request).toString());
            //调用接口
            try {

                // Only a failure in this call is caught by the inner handler, which keeps it apart
                // from validation and building errors.
                MybankEnterpriseBillDsctbilappResponseV1 response = client.execute(request);
                logger.info("贴现申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                return parse(bankRequest, response);

            } catch (Exception e) {
                logger.error("发送异常：", e);
                // The send failure is recorded on the context and null is returned instead of a
                // state, since the request may already have reached the bank.
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }

        } catch (Exception e) {
            // Validation exceptions raised above also land here and are rethrown as a new service
            // exception whose text is the original message.
            logger.error("异常：", e);
            // When a cause exists it is appended after "||", for example
            // "msg||java.io.IOException: x"; with no cause only the message is used.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s",
                    "NoteDetailImpl_10", "ebg-note-banks-icbc-opa"), e.getMessage() + causeMsg));
        }
    }

    //解析响应参数
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request,
                                                MybankEnterpriseBillDsctbilappResponseV1 response) {

        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        // A failed call leaves the reference and serial unset and marks every info by the return
        // code: a negative code such as -1 gives UNKNOWN, while zero or a positive code such as
        // 500 gives FAIL.
        if (!response.isSuccess()) {//请求失败，获取错误码
            int code = response.getReturnCode();
            if (code < 0) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("贴现交易结果未知",
                        "DiscountNoteReceivableImpl_4", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("贴现申请失败",
                        "DiscountNoteReceivableImpl_1", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            }
            return new EBBankNoteReceivableResponse(infos);
        }
        String innerCode = response.getResult();//处理结果
        String batSerialNo = response.getBatSerialNo();
        for (NoteReceivableInfo info : infos) {
            // Every info gets its own batch sequence id as bank reference and the bank's batch
            // serial number, whatever the result code turns out to be.
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(batSerialNo);//银行批次流水号
        }

        // Result "6" maps to FAIL, "7" or "9" to SUBMITED, and any other value such as "8" to
        // UNKNOWN.
        if (innerCode.equals("6")) {//失败
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("贴现被银行拒绝",
                    "DiscountNoteReceivableImpl_2", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
        } else if (innerCode.equals("7") || innerCode.equals("9")) {
            //已提交
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("贴现指令提交成功",
                    "DiscountNoteReceivableImpl_3", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
        }else{
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("贴现交易结果未知",
                    "DiscountNoteReceivableImpl_4", "ebg-note-banks-icbc-opa"), response.getReturnMsg());

        }

        // The same info list passed in by the request is returned, now carrying the states set
        // above.
        return new EBBankNoteReceivableResponse(infos);
    }
}
