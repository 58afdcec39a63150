/*
 * Sends a quick-registration paperless bill issuance request (message type nbts_remitBillRegYqt)
 * for a batch of payable note records, then maps the bank's reply onto those same records. doBiz
 * initialises the SDK and builds a header with a new trace number and a fetched token. It takes
 * the batch-level fields from the first record and adds one out-bean per record, invokes the
 * tenant's ServiceBean, and passes the serialized reply to parse. parse delegates to
 * QueryResultUtil.parserCommon. Follow-up status queries for these records go through
 * QueryRegisterImpl.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.payable.register;

import com.alibaba.fastjson.JSON;
import com.czb.sap.sdk.ServiceBean;
import com.czb.sap.sdk.inf.ApiHeader;
import com.czb.sap.sdk.inf.ApiRspData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.FetchTokenUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.QueryResultUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.BatNoUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessRegisterImpl extends AbstractNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessRegisterImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Status follow-up is done by QueryRegisterImpl, which chooses its query business type
        // from each record's bankRefKey.
        return QueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "nbts_remitBillRegYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票信息登记申请","CodelessRegisterImpl_0","ebg-note-banks-zsb-opa",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        // doBiz builds and sends the request body itself and never calls pack.
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        // The request's own list is updated in place and returned, so the response wraps the same
        // record objects the request holds.
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        QueryResultUtil.parserCommon(infos, rspStr);
        return infos;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // SdkInit.init runs before any SDK use, including the ServiceBean lookup by tenant key
        // further down.
        SdkInit.init();
        String rspStr = "";
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        ApiHeader header = new ApiHeader();
        header.setMsgtype("nbts_remitBillRegYqt");
        header.setTraceno(Sequence.genSequence());
        // The token is kept in a local so the same value can be handed to SdkInit.checkToken when
        // the bank rejects the call.
        String token= FetchTokenUtils.getToken();
        header.setToken(token);
        Map<String, Object> body = new HashMap<>(1);
        //待确认企业号
        body.put("certifyAcctNo",request.getAcnt().getAccNo());
        //批次号
        BatNoUtil.genBatNo(request);
        // The batch number and the electronic signature come from the first record only, read
        // after BatNoUtil.genBatNo has run on the request. An empty record list throws here,
        // before anything is sent.
        body.put("batNo",notePayableInfos.get(0).getRqstserialno());
        //直通标志---快速登记类无纸化票据出票登记 固定0
        body.put("throughType","0");
        //电子签名
        body.put("eleSign",notePayableInfos.get(0).getBankBatchSeqId());
        //资金用途
        body.put("purpose","");
        // The list is put into the body before it is filled; beans added in the loop reach the
        // body through this same reference.
        List<Map<String, Object>> RemitBillRegYqtOutBeans = new ArrayList<>(1);
        body.put("remitBillRegYqtOutBeanList",RemitBillRegYqtOutBeans);
        for (NotePayableInfo info : notePayableInfos) {
            Map<String, Object> RemitBillRegYqtOutBean = new HashMap<>(1);
            RemitBillRegYqtOutBeans.add(RemitBillRegYqtOutBean);
            //出票人账号
            RemitBillRegYqtOutBean.put("remitterAcctNo",info.getDrawerAccNo());
            //出票附言
            RemitBillRegYqtOutBean.put("remitterNote",info.getExplanation());
            //禁止背书标志位
            //banEndorMark(0-不得转让,1-可以转让)
            RemitBillRegYqtOutBean.put("banEndorMark",info.getTransferFlag());
            //划款方式---是否可分割
            //是否允许分割(0-不允许,1-允许)
            RemitBillRegYqtOutBean.put("isAllowSplit",info.getGrdBag());
            //票面金额
            RemitBillRegYqtOutBean.put("billAmount",info.getAmount().toString());
            //票据类型
            RemitBillRegYqtOutBean.put("billType",info.getDraftType());
            //出票日期
            RemitBillRegYqtOutBean.put("issuDate",LocalDateUtil.formatDate(info.getBookingDate()));
            //汇票到期日
            RemitBillRegYqtOutBean.put("dueDate", LocalDateUtil.formatDate(info.getDueDate()));
            //付款人
            if(!"AC01".equals(info.getDraftType())){
                // The acceptor account is sent only when the draft type is not AC01. The acceptor
                // name fields are sent only when, in addition, isAcceptSameBank is not "1", so
                // null counts as another bank.
                RemitBillRegYqtOutBean.put("acceptorAcctNo",info.getAcceptorAccNo());
                //是否同行  0-他行，1-本行
                if (!"1".equals(info.getIsAcceptSameBank())){
                    RemitBillRegYqtOutBean.put("acceptor",info.getAcceptorAccName());
                    RemitBillRegYqtOutBean.put("acceptorAcctName",info.getAcceptorAccName());
                }}
            // Unlike the acceptor account and names, the acceptor bank number is sent for every
            // draft type.
            RemitBillRegYqtOutBean.put("acceptorBankNo",info.getAcceptorBankCnaps());
            //收款人
            RemitBillRegYqtOutBean.put("payee",info.getPayeeAccName());
            RemitBillRegYqtOutBean.put("payeeAcctNo",info.getPayeeAccNo());
            RemitBillRegYqtOutBean.put("payeeAcctName",info.getPayeeAccName());
            RemitBillRegYqtOutBean.put("payeeBankNo",info.getPayeeBankCnaps());
            //是否自动承兑存票
            info.setAutoAccept("1");
            //是否代签收  0-自打，1-代签
            RemitBillRegYqtOutBean.put("isDeliver",info.getAutoReceive());
            //交易摘要
            RemitBillRegYqtOutBean.put("remark",info.getExplanation());
            //其他业务选项
            RemitBillRegYqtOutBean.put("otherOp","");
        }
        logger.info("请求参数:{}", JSON.toJSONString(body));
        try {
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // Any result code other than 000000 triggers a token check with the token used for
            // this call. The reply is still parsed afterwards, so the records receive the bank's
            // failure details.
            if(!"000000".equalsIgnoreCase(data.getResultcode())){
                SdkInit.checkToken(token);
            }
            return new EBBankNotePayableResponse(parse(request,rspStr));
        } catch (Exception e) {
            logger.error("发送异常：",e);
            // Any exception, including one thrown while parsing, is stored in EBContext and null
            // is returned, so callers must handle a null response.
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }
}
