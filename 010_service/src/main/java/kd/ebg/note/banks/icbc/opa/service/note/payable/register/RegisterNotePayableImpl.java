/*
 * Sends one note-issuance request to ICBC's open API and turns the reply into payment states on
 * the request's NotePayableInfo items. A draft type of AC01 takes the bank-acceptance path
 * (BIAPPLY request and response types). Every other draft type takes the commercial path
 * (BSDRAWBILL types). Each path fills the header fields from infos[0], adds one RD entry per info,
 * sends through the DefaultIcbcClient from GetStore, and maps the reply with parsePayableDeal or
 * parseBusinessPayableDeal. Both paths set bankRefKey to "1" or "3" and may reset the auto flags
 * to "0". QueryRegisterNotePayableImpl reads these back later as its stage.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.register;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillBiapplyRequestV1;
import com.icbc.api.request.MybankEnterpriseBillBsdrawbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillBiapplyResponseV1;
import com.icbc.api.response.MybankEnterpriseBillBsdrawbillResponseV1;

import java.time.format.DateTimeFormatter;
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
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

/**
 * @Description 操作码：BIAPPLY		出票申请
 */
public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // Tells the framework to put one note in each batch. The header fields below are still
        // taken only from infos[0].
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Follow-up status queries for these submissions run through QueryRegisterNotePayableImpl,
        // which depends on the bankRefKey written in doBiz.
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "hhm";
    }

    @Override
    public String getBizCode() {
        return "BIAPPLY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理", "RegisterNotePayableImpl_0", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // 判断他行还是本行
        String bankVersionID = EBContext.getContext().getBankVersionID();
        // infos[0] supplies the draft type, drawer, acceptor and auto flags for the whole request.
        NotePayableInfo infos[] = request.getNotePayableInfosAsArray();
        // 基础信息
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        String URI = "mybank/enterprise/bill/biapply/V1";
        // The endpoint switches to bsdrawbill only for AC02, while the branch below is chosen by
        // comparing against AC01.
        if ("AC02".equals(infos[0].getDraftType())) URI = "mybank/enterprise/bill/bsdrawbill/V1";

        String acceptorBankName = infos[0].getAcceptorBankName();
        // SameBankUtil compares each bank name with the current bank version, and the results are
        // later tested against "1" to set the ICBC flags.
        String acceptIsSame = SameBankUtil.isSameBank(bankVersionID, acceptorBankName);
        String payeeIsSame = SameBankUtil.isSameBank(bankVersionID, infos[0].getPayeeBankName());

        EBBankNotePayableResponse res = new EBBankNotePayableResponse();
        // 商票商票商票
        if (!"AC01".equals(infos[0].getDraftType())) {
            // 判断是否同行或同户
            boolean isSamePerson;
            // When the acceptor account is the drawer's own account, the drawer accepts its own
            // bill. This decides the acceptance type and whether auto acceptance can be requested.
            isSamePerson = infos[0].getAcceptorAccNo().equals(infos[0].getDrawerAccNo());

            try {
                MybankEnterpriseBillBsdrawbillRequestV1.MybankEnterpriseBillBsdrawbillRequestBizV1 bizContent = new MybankEnterpriseBillBsdrawbillRequestV1.MybankEnterpriseBillBsdrawbillRequestBizV1();
                MybankEnterpriseBillBsdrawbillRequestV1 businessrequest = new MybankEnterpriseBillBsdrawbillRequestV1();

                // 业务公共参数
                bizContent.setTransCode("BSDRAWBILL");
                // A non-empty signDate4Test bank parameter replaces today's transaction date, but
                // the time of day still comes from the clock.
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
                // The bank batch sequence id becomes the request's serial number.
                bizContent.setfSeqNo(request.getBankBatchSeqID());

                // 报文部分参数
                bizContent.setDrawerAcctNo(infos[0].getDrawerAccNo());// 出票人帐号
                bizContent.setBookFlag("0");// 是否记办理中帐
                // BASIC_ISO_DATE writes the booking date as eight digits, yyyyMMdd, with no
                // separators.
                bizContent.setDrawDate(infos[0].getBookingDate().format(DateTimeFormatter.BASIC_ISO_DATE)); // 出票日期

                // 判断承兑方
                if (isSamePerson) {
                    // Acceptance type "1" (drawer accepts) needs no acceptor details and sets auto
                    // acceptance on. Type "2" sends the acceptor's account, name and CNAPS code
                    // with auto acceptance off.
                    bizContent.setAcceptType("1");
                    bizContent.setAutoAcceptFlag("1");
                } else {
                    bizContent.setAcceptType("2");
                    bizContent.setAcceptAcctNo(infos[0].getAcceptorAccNo()); //承兑方帐号
                    bizContent.setAcceptName(infos[0].getAcceptorAccName());// 承兑方名称
                    bizContent.setAcceptSvcr(infos[0].getAcceptorBankCnaps());// 承兑方银行号
                    bizContent.setAutoAcceptFlag("0");
                }
                //承兑人是否为工行
                if (acceptIsSame.equals("1")) {
                    bizContent.setAcceptIsIcbc("1");
                } else {
                    bizContent.setAcceptIsIcbc("0");
                }

                //承兑请求标志----自动出票 自动收票
                if (isSamePerson && "1".equals(infos[0].getAutoAccept()) && "1".equals(infos[0].getAutoReceive())) {
                    bizContent.setApplyAcceptFlag("1");
                    bizContent.setRspAcceptSucFlag("1");
                    infos[0].setBankRefKey("3");
                } else {
                    bizContent.setApplyAcceptFlag("0");
                    bizContent.setRspAcceptSucFlag("0");
                    infos[0].setAutoAccept("0");
                    infos[0].setAutoReceive("0");
                    infos[0].setBankRefKey("1");
                }

                bizContent.setGuarntFlag("0");// 是否已保证 0-未保证

                // 重复字段部分RD
                List<MybankEnterpriseBillBsdrawbillRequestV1.MybankEnterpriseBillBsdrawbillRequestRdV1> rd = new ArrayList<>(1);
                MybankEnterpriseBillBsdrawbillRequestV1.MybankEnterpriseBillBsdrawbillRequestRdV1 content;
                for (int i = 0; i < infos.length; i++) {
                    content = new MybankEnterpriseBillBsdrawbillRequestV1.MybankEnterpriseBillBsdrawbillRequestRdV1();
                    content.setPayeeAcctNo(infos[i].getPayeeAccNo()); // 收款方账号
                    content.setRemark(infos[i].getExplanation());// 交易摘要
                    // 判断收款方
                    if (payeeIsSame.equals("1")) {
                        content.setPayeeIsIcbc("1");
                    } else {
                        content.setPayeeIsIcbc("0");
                        content.setPayeeName(infos[i].getPayeeAccName());// 收款方户名
                        content.setPayeeSvcr(infos[i].getPayeeBankCnaps());// 收款方行号
                    }
                    // The amount is converted to a cent string and parsed as a long, for example
                    // 1234.56 giving 123456. A string that will not parse throws, and the outer
                    // catch turns that into a service exception.
                    content.setBillAmount(Long.parseLong(ParserUtils.convertYuan2CentStr(infos[i].getAmount()))); // 票据金额 分
                    content.setBillDueDate(infos[i].getDueDate().format(DateTimeFormatter.BASIC_ISO_DATE));

                    // Only transfer flag EM00 marks the bill as negotiable ("0"), and any other
                    // value sends "1".
                    if (infos[i].getTransferFlag().equals("EM00")) {
                        content.setNotNegotiableFlag("0"); // 不可转让标志 0-可转让
                    } else {
                        content.setNotNegotiableFlag("1"); // 不可转让标志 1-不可转让
                    }

                    // An empty grdBag sends split flag "0". Any other value is passed to the bank
                    // unchanged.
                    if (StringUtils.isEmpty(infos[i].getGrdBag()) ) {  //判断是否支持分票
                        content.setBillSplitFlag("0");
                    } else {
                        content.setBillSplitFlag(infos[i].getGrdBag());
                    }

                    rd.add(content);
                    bizContent.setRd(rd);
                }

                // 设置请求url
                businessrequest.setServiceUrl(BASE_URL + URI);
                // 设置请求业务参数
                businessrequest.setBizContent(bizContent);
                //对请求参数进行日志记录
                logger.info("商票出票申请银行请求参数:\n" + JSONObject.fromObject(businessrequest).toString());
                // A failure during the send is logged and stored with setThrowableAfterSend, and
                // control then falls through to the null return below. Failures while building the
                // request reach the outer catch and are thrown.
                try {
                    MybankEnterpriseBillBsdrawbillResponseV1 response = client.execute(businessrequest);
                    //对响应参数进行日志记录
                    logger.info("商票出票申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                    res = parseBusinessPayableDeal(request, response);
                    return res;
                } catch (Exception e) {
                    logger.error("发送异常：", e);
                    EBContext.getContext().setThrowableAfterSend(e);
                }

            } catch (Exception e) {
                logger.error("异常：", e);
                // When the exception has a cause, its text is appended after "||" so both messages
                // appear in the service exception.
                String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]),
                                e.getMessage() + causeMsg));
            }
            // This is reached only after a send failure, and it returns no response.
            return null;
        }

        // 银票银票银票
        try {
            MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestBizV1 bizContent = new MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestBizV1();
            MybankEnterpriseBillBiapplyRequestV1 bankRequest = new MybankEnterpriseBillBiapplyRequestV1();

            // 业务公共参数
            bizContent.setTransCode("BIAPPLY");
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
            bizContent.setfSeqNo(request.getBankBatchSeqID());

            // 报文部分参数
            bizContent.setDrawerAcctNo(infos[0].getDrawerAccNo());// 出票人帐号
            bizContent.setBookFlag("0");// 是否记办理中帐
            bizContent.setDrawDate(infos[0].getBookingDate().format(DateTimeFormatter.BASIC_ISO_DATE)); // 出票日期
            bizContent.setDrawType("1"); // 出票类型 1-电子票据

            // 判断承兑方
            if (StringUtils.equals(infos[0].getDrawerBankCnaps(), infos[0].getAcceptorBankCnaps())) {
                bizContent.setAcceptType("1"); // 同行
            } else {
                bizContent.setAcceptType("2");
                bizContent.setAcceptName(infos[0].getAcceptorBankName());
                bizContent.setAcceptBankNo(infos[0].getAcceptorBankCnaps());
            }

            //承兑请求标志----自动出票 自动收票
            if ("1".equals(infos[0].getAutoAccept()) && "1".equals(infos[0].getAutoReceive())) {
                bizContent.setAutoAcceptFlag("1");
                bizContent.setAutoFlag("1");
                infos[0].setBankRefKey("3");
            } else {
                bizContent.setAutoAcceptFlag("0");
                bizContent.setAutoFlag("0");
                infos[0].setAutoAccept("0");
                infos[0].setAutoReceive("0");
                infos[0].setBankRefKey("1");
            }

            // "0" asks the bank not to release the bill automatically.
            bizContent.setAutoReleaseFlag("0"); // 自动去解付标志 0-不自动解付

            // 重复字段部分RD
            List<MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestRdV1> rd = new ArrayList<>(1);
            MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestRdV1 content;
            // As on the commercial path, each info adds one RD entry, but the payee and due-date
            // fields use this SDK's own setter names.
            for (int i = 0; i < infos.length; i++) {
                content = new MybankEnterpriseBillBiapplyRequestV1.MybankEnterpriseBillBiapplyRequestRdV1();
                content.setPayeeAcctNo(infos[i].getPayeeAccNo()); // 收款方账号
                content.setRemark(infos[i].getExplanation());// 交易摘要
                // 判断收款方
                if (payeeIsSame.equals("1")) {
                    content.setPayeeIcbcFlag("1");
                } else {
                    content.setPayeeIcbcFlag("0");
                    content.setPayeeAcctName(infos[i].getPayeeAccName());// 收款方户名
                    content.setPayeeBankCode(infos[i].getPayeeBankCnaps());// 收款方行号
                }
                content.setBillAmount(Long.parseLong(ParserUtils.convertYuan2CentStr(infos[i].getAmount()))); // 票据金额 分
                content.setDueDate(infos[i].getDueDate().format(DateTimeFormatter.BASIC_ISO_DATE));

                if (infos[i].getTransferFlag().equals("EM00")) {
                    content.setNotNegotiableFlag("0"); // 不可转让标志 0-可转让
                } else {
                    content.setNotNegotiableFlag("1"); // 不可转让标志 1-不可转让
                }
                if (StringUtils.isEmpty(infos[i].getGrdBag()) ) {  //判断是否支持分票
                    content.setBillSplitFlag("0");
                } else {
                    content.setBillSplitFlag(infos[i].getGrdBag());
                }
                rd.add(content);
                bizContent.setRd(rd);
            }

            // 设置请求url
            bankRequest.setServiceUrl(BASE_URL + URI);
            // 设置请求业务参数
            bankRequest.setBizContent(bizContent);
            //对请求参数进行日志记录
            logger.info("银票出票申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // Only the send sits in this try. A send failure is stored on the context and returns
            // null, while parsing errors afterward go to the outer catch.
            MybankEnterpriseBillBiapplyResponseV1 response;
            try {
                response = client.execute(bankRequest);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
            //对响应参数进行日志记录
            logger.info("银票出票申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
            res = parsePayableDeal(request, response);
        } catch (Exception e) {
            // Any other failure on this path, including a bad amount or a null date, is rethrown
            // as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
        return res;
    }

    /**
     * 商票出票解析
     */
    public EBBankNotePayableResponse parseBusinessPayableDeal(BankNotePayableRequest rqst, MybankEnterpriseBillBsdrawbillResponseV1 response) {
        // An unsuccessful reply with a negative return code, for example -1, is treated as unknown
        // and not as failure, because the bank may still have acted. Non-negative codes mark every
        // item FAIL.
        List<NotePayableInfo> infos = rqst.getNotePayableInfoList();
        if (!response.isSuccess()) {
            int code = response.getReturnCode();
            if (code < 0) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "RegisterNotePayableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("出票申请失败", "RegisterNotePayableImpl_1", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            }
            return new EBBankNotePayableResponse(infos);
        }

        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo(); // 批量序号

        // The batch serial number is stored as obssid on every item before its state is set. The
        // bank-acceptance parser stores it as rspserialno instead.
        for (NotePayableInfo info : infos) {
            info.setObssid(batSerialNo);
        }
        // The result code decides the state: "6" means rejected (FAIL), "7" and "9" mean SUBMITED,
        // and any other value means UNKNOWN. For example, "9" records "银行处理中" with the bank's
        // message.
        switch (innerCode) {
            case "6": // 被银行拒绝
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("被银行拒绝", "RegisterNotePayableImpl_2", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("指令提交成功", "RegisterNotePayableImpl_3", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "RegisterNotePayableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "RegisterNotePayableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
        }
        return new EBBankNotePayableResponse(infos);
    }

    /**
     * 银票出票解析
     */
    public EBBankNotePayableResponse parsePayableDeal(BankNotePayableRequest rqst, MybankEnterpriseBillBiapplyResponseV1 response) {
        // The error mapping matches parseBusinessPayableDeal: a negative return code gives
        // UNKNOWN, and any other failed reply gives FAIL.
        List<NotePayableInfo> infos = rqst.getNotePayableInfoList();
        if (!response.isSuccess()) {
            int code = response.getReturnCode();
            if (code < 0) {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "RegisterNotePayableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            } else {
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("出票申请失败", "RegisterNotePayableImpl_1", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
            }
            return new EBBankNotePayableResponse(infos);
        }

        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo(); // 批量序号

        // This path saves the batch serial number in rspserialno, not obssid.
        for (NotePayableInfo info : infos) {
            info.setRspserialno(batSerialNo);
        }
        // Result "6" gives FAIL, "7" and "9" give SUBMITED, and anything else gives UNKNOWN.
        switch (innerCode) {
            case "6": // 被银行拒绝
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("被银行拒绝", "RegisterNotePayableImpl_2", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "7":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("指令提交成功", "RegisterNotePayableImpl_3", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            case "9":
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "RegisterNotePayableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
            default:
                EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "RegisterNotePayableImpl_5", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
                break;
        }
        return new EBBankNotePayableResponse(infos);
    }

    /**
     * doBiz builds the request through the ICBC SDK objects, so no string packing is done here.
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    /**
     * Replies are parsed in parsePayableDeal and parseBusinessPayableDeal, so this string parser
     * returns null.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }
}
