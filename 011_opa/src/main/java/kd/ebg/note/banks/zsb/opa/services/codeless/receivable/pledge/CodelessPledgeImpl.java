/*
 * Sends a pledge application for receivable notes to the bank SDK and applies the reply to the
 * request's notes. doBiz starts by calling QueryAviableImpl.getMessage for the first note with tag
 * pledge. It then initialises the SDK and generates a batch number. Next it sets a header with
 * message type, trace number and token, and builds a body with pledgeBillInfoYqtOutBeanList
 * holding one map per note. After the service call, the response JSON is passed to parse, which
 * runs QueryResultUtil.parserCommon over the request's note list and returns it.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.receivable.pledge;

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
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.receivable.QueryResultUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.BatNoUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.QueryAviableImpl;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CodelessPledgeImpl extends AbstractNoteReceivableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessPledgeImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The header message type in doBiz is a separate copy of this literal and is not derived
        // from it.
        return "nbts_pledgeAplYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押申请","CodelessPledgeImpl_0",
                "ebg-note-banks-zsb-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String content) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr) {
        // parserCommon works on the request's own infos, and the same list is returned, so no new
        // info objects are created.
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryResultUtil.parserCommon(infos,rspStr);
        return infos;
    }

    /**
     * 票据业务请求
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // An empty info list fails here with IndexOutOfBoundsException, outside the try block, so
        // it propagates rather than being recorded on EBContext.
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        QueryAviableImpl impl = new QueryAviableImpl();
        // The check receives the first note's bill number and start and end numbers only. Later
        // notes in the batch are not passed to it.
        impl.getMessage(request.getAcnt().getAccNo(),noteReceivableInfo.getBillNo(),
                noteReceivableInfo.getStartNo(),noteReceivableInfo.getEndNo(),"pledge");
        SdkInit.init();
        String rspStr = "";
        //生成批次号
        BatNoUtil.genBatNo(request);
        ApiHeader header = new ApiHeader();
        //报文类型
        header.setMsgtype("nbts_pledgeAplYqt");
        header.setTraceno(Sequence.genSequence());
        String token = FetchTokenUtils.getToken();
        header.setToken(token);
        // pledgeType is always sent as 0, whatever the notes contain.
        Map<String, Object> body = new HashMap<>(1);
        //证书账号
        body.put("certifyAcctNo", request.getAcnt().getAccNo());
        //质押类型
        body.put("pledgeType","0");
        //客户账号
        body.put("custAcctNo", request.getAcnt().getAccNo());
        //批次号
        body.put("batNo", noteReceivableInfo.getRqstserialno());
        // Each invocation gets a freshly generated eleSign value.
        body.put("eleSign", Sequence.gen16Sequence());

        List<Map<String, Object>> BillPackageYqtOutBeans = new ArrayList<>(1);
        body.put("pledgeBillInfoYqtOutBeanList", BillPackageYqtOutBeans);

        // One map per info is added to the list already in the body. pawnee and pawneeAcctName
        // both come from the payee account name. A null amount throws NullPointerException here,
        // outside the try block.
        for (NoteReceivableInfo info : noteReceivableInfos) {
            Map<String, Object> BillPackageYqtOutBean = new HashMap<>(1);
            BillPackageYqtOutBeans.add(BillPackageYqtOutBean);
            BillPackageYqtOutBean.put("billNo", info.getBillNo());
            //票号起止序号
            BillPackageYqtOutBean.put("rangeStart", info.getStartNo());
            BillPackageYqtOutBean.put("rangeEnd", info.getEndNo());
            //汇票票面金额
            BillPackageYqtOutBean.put("billAmount", info.getAmount().toString());
            //质权人
            BillPackageYqtOutBean.put("pawnee", info.getPayeeAccName());
            //质权人账号
            BillPackageYqtOutBean.put("pawneeAcctNo", info.getPayeeAccNo());
            //质权人账户名称
            BillPackageYqtOutBean.put("pawneeAcctName", info.getPayeeAccName());
            //质权人开户行行号
            BillPackageYqtOutBean.put("pawneeBankNo", info.getPayeeBankCnaps());
            //备注
            BillPackageYqtOutBean.put("remark", info.getExplanation());
        }

        logger.info("请求参数:{}", JSON.toJSONString(body));

        try {
            //服务调用
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            //结果解析
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // A result code other than 000000 triggers SdkInit.checkToken with the token used in
            // this request. The response is parsed and returned afterwards regardless.
            if (!"000000".equalsIgnoreCase(data.getResultcode())){
                SdkInit.checkToken(token);
            }
            return new EBBankNoteReceivableResponse(parse(request, rspStr));

        } catch (Exception e) {
            // On any exception during the call or parsing, the error is logged and stored on
            // EBContext, and doBiz returns null.
            logger.error("发送异常：", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }

    }
}
