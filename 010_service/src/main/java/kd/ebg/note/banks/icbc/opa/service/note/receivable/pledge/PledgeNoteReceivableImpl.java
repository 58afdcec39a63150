/*
 * Sends a note pledge application to the bank's open API and records the outcome on each
 * NoteReceivableInfo in the request. doBiz fills one request header from the batch sequence ID and
 * the first info, then adds one detail record per info. It executes the request through the client
 * and base URL from GetStore and passes the typed response to the two-argument parse overload,
 * which sets payment state and serial numbers. Exceptions while sending or parsing are stored on
 * EBContext and give null, while earlier exceptions become a service exception.
 */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.pledge;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillPldeapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillPldeapplyResponseV1;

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
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        return null;
    }

    /**
     * 交易
     *
     * @param request
     * @return
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // This path is joined directly onto the base URL when the service URL is set, so the base
        // URL needs its own trailing separator for the path to join correctly.
        String URI = "mybank/enterprise/bill/pldeapply/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        // The list must hold at least one info, because infos.get(0) below throws
        // IndexOutOfBoundsException on an empty list, and the outer catch turns that into a
        // service exception.
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        try{
            MybankEnterpriseBillPldeapplyRequestV1.MybankEnterpriseBillPldeapplyRequestBizV1 bizContent = new MybankEnterpriseBillPldeapplyRequestV1.MybankEnterpriseBillPldeapplyRequestBizV1();
            MybankEnterpriseBillPldeapplyRequestV1 bankRequest = new MybankEnterpriseBillPldeapplyRequestV1();
            bizContent.setTransCode("PLDEAPPLY");
            // When the bank parameter signDate4Test is empty, the transaction date is today's date
            // as yyyyMMdd; otherwise the configured string is sent unchanged as the date. The time
            // below is always read from the current clock.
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
            // Only the first info's explanation names the whole batch, while each record's remark
            // below takes its own info's explanation.
            bizContent.setBatPackName(infos.get(0).getExplanation());//批量打包名称--步骤描述

            List<MybankEnterpriseBillPldeapplyRequestV1.MybankEnterpriseBillPldeapplyRequestRdV1> rds = new ArrayList<>(16);
            for (NoteReceivableInfo info : infos) {
                MybankEnterpriseBillPldeapplyRequestV1.MybankEnterpriseBillPldeapplyRequestRdV1 rd = new MybankEnterpriseBillPldeapplyRequestV1.MybankEnterpriseBillPldeapplyRequestRdV1();
                rd.setPackNo(info.getBillNo());//包号（单票包号）
                rd.setRangeBgn(info.getStartNo());//起始号码
                rd.setRangeEnd(info.getEndNo());//终止号码
                rd.setPledgorAcctId(info.getDrawerAccNo());//出质人账号

                // Reserved2 equal to "1" marks a bank pledgee, with role RC00 and the payee's
                // CNAPS code. Any other value, including null, gives role RC01, and the CNAPS code
                // is then blanked when isPayeeSameBank is "1". Example: Reserved2 "0" with
                // isPayeeSameBank "1" gives RC01 and an empty acctsvcr.
                if ("1".equals(info.getReserved2())){//同业出质
                    rd.setPledgeeRoleCode("RC00");//质权人身份： RC00--银行
                    rd.setPledgeeAcctsvcr(info.getPayeeBankCnaps());//质权人开户行行号 ： 银行行号
                }else {//非同业出质
                    rd.setPledgeeRoleCode("RC01");//质权人身份： RC01--非银行
                    if ("1".equals(info.getIsPayeeSameBank())){//同行出质-非银行：不用传质权人账号开户行行号
                        rd.setPledgeeAcctsvcr("");
                    }else {//非同行出质-非银行：传质权人开户行行号
                        rd.setPledgeeAcctsvcr(info.getPayeeBankCnaps());
                    }
                }
                // This field receives the raw isPayeeSameBank string, the same value that chose
                // the CNAPS handling above.
                rd.setPledgeeIsIcbc(info.getIsPayeeSameBank());//质权人账号是否工行
                rd.setPledgeeIsChain("0");//质权人账号是否在线支付  0-否
                rd.setPledgeeDistTp("DT02");//质权去向  DT02-普通质押
                rd.setPledgeeAcctId(info.getPayeeAccNo());//质权人账号
                rd.setPledgeeAcctName(info.getPayeeAccName());//质权人账户名称
                rd.setIsAutoSign("0");//是否自动签收：0-否
                rd.setPledgorRemark(info.getExplanation());//出质人备注-步骤描述
                // The converted amount string must be a plain integer. Otherwise Long.parseLong
                // throws NumberFormatException, which the outer catch reports as a service
                // exception, and no request is sent.
                rd.setPledgeAmt(Long.parseLong(ParserUtils.convertYuan2CentStr(info.getAmount())));//质押金额（分）
                rd.setPledgeeBranch(info.getReserved3());//质权人开户行网点  Reserved3

                rds.add(rd);
            }
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL+URI);
            bankRequest.setBizContent(bizContent);
            logger.info("质押银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillPldeapplyResponseV1 response ;
            // Failures from execute, the response logging or parse are caught here rather than by
            // the outer catch. The exception is kept on EBContext as thrown after sending, and the
            // method returns null instead of a response.
            try {
                response = (MybankEnterpriseBillPldeapplyResponseV1) client.execute(bankRequest);
                logger.info("质押银行响应参数:\n" + JSONObject.fromObject(response).toString());
                return parse(request,response);
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        }catch (Exception e){
            logger.error("异常：", e);
            // A present cause is appended after "||" so both reach the service exception; for
            // example, message m with cause c gives "m||" followed by c's toString.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }
    }

    /**
     * 解析
     * @param request
     * @param response
     * @return
     */
    public EBBankNoteReceivableResponse parse(BankNoteReceivableRequest request, MybankEnterpriseBillPldeapplyResponseV1 response) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        if(!response.isSuccess()){
            int code = response.getReturnCode();
            if(code < 0){//返回码小于0：结果未知
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "EndorseNoteReceivableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
            }else {//交易失败
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,
                        ResManager.loadKDString("背书失败", "EndorseNoteReceivableImpl_1", "ebg-note-banks-icbc-opa", new Object[0]),
                        response.getReturnMsg());
            }
            return new EBBankNoteReceivableResponse(infos);
        }

        // equals is called on result, so a successful reply must carry a non-null result;
        // otherwise a NullPointerException surfaces through doBiz's send catch.
        String innerCode = response.getResult();
        String batSerialNo = response.getBatSerialNo();
        for(NoteReceivableInfo info : infos){
            // bankRefKey takes each info's own batch sequence ID, and rspserialno takes the batch
            // serial number shared by the whole reply.
            info.setBankRefKey(info.getBankBatchSeqId());
            info.setRspserialno(batSerialNo);//流水号
        }
        if(innerCode.equals("6")) {//被银行拒绝
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL,
                    ResManager.loadKDString("被银行拒绝", "EndorseNoteReceivableImpl_2", "ebg-note-banks-icbc-opa", new Object[0]),
                    response.getReturnMsg());
        }else if(innerCode.equals("7") || innerCode.equals("9")) {//指令提交成功  正在处理中
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("指令提交成功", "EndorseNoteReceivableImpl_3", "ebg-note-banks-icbc-opa", new Object[0]),
                    response.getReturnMsg());
        }else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "EndorseNoteReceivableImpl_4", "ebg-note-banks-icbc-opa", new Object[0]),
                    response.getReturnMsg());
        }
        return new EBBankNoteReceivableResponse(infos);
    }
}
