/*
 * Sends a prompt-receipt request (message type nbts_receiptAplYqt) for a list of payable notes
 * through the bank SDK and writes the reply back onto those same note records. doBiz runs the
 * whole flow in this order: it calls QueryAviableImpl.getMessage with the first note and the type
 * "receipt", initialises the SDK, builds a header with a new trace number and token, adds one body
 * entry per note, invokes the tenant's service, and passes the serialised reply to parse. parse
 * hands the reply to QueryResultUtil.parserCommon, and defaultQueryClass names QueryPayableImpl as
 * the query class.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.payable.receive;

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
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.zsb.opa.services.codeless.payable.QueryResultUtil;
import kd.ebg.note.banks.zsb.opa.services.utils.QueryAviableImpl;
import kd.ebg.note.banks.zsb.opa.services.utils.SdkInit;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessReceiveImpl extends AbstractNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessReceiveImpl.class);


    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return (Class<? extends IQueryNotePayable>) QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "nbts_receiptAplYqt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票申请","CodelessReceiveImpl_0","ebg-note-banks-zsb-opa",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String packet) {
        return null;
    }

    /**
     * Works in place: the request's own note list and the raw JSON reply go to
     * QueryResultUtil.parserCommon, and that same list is returned to the caller.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        QueryResultUtil.parserCommon(infos, rspStr);
        return infos;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The note list must not be empty, because get(0) throws IndexOutOfBoundsException before
        // any request is built.
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);


        //接入sdk
        QueryAviableImpl impl = new QueryAviableImpl();
        // Uses the first note's bill number and start and end numbers with the literal "receipt",
        // and runs before SdkInit.init.
        impl.getMessage(request.getAcnt().getAccNo(),notePayableInfo.getBillNo(),notePayableInfo.getStartNo(),notePayableInfo.getEndNo(),"receipt");
        SdkInit.init();

        //设置ApiHeader
        String rspStr = "";
        ApiHeader header = new ApiHeader();
        header.setMsgtype("nbts_receiptAplYqt");
        // Each call gets a new trace number from Sequence.genSequence.
        header.setTraceno(Sequence.genSequence());

        //获取token
        String token = FetchTokenUtils.getToken();
        // The token is kept in a local variable so the same value can be passed to
        // SdkInit.checkToken when the bank returns a non-success code.
        header.setToken(token);

        Map<String ,Object> body = new HashMap<>(1);
        // Both account fields carry the request's account number.
        body.put("certifyAcctNo",request.getAcnt().getAccNo());
        body.put("custAcctNo",request.getAcnt().getAccNo());
        body.put("eleSign",Sequence.gen16Sequence());

        List<Map<String,Object>> BillPackageYqtOutBeans = new  ArrayList<>(1);
        // The list goes into the body while still empty, and entries added in the loop below still
        // show up when the map is serialised because the map holds a reference to it.
        body.put("billPackageYqtOutBeanList",BillPackageYqtOutBeans);

        // Adds one entry per note with only billNo and remark, where remark comes from
        // getExplanation. Start and end numbers are not sent in this body.
        for (NotePayableInfo info:notePayableInfos) {
            Map<String ,Object> BillPackageYqtOutBean = new HashMap<>(1);
            BillPackageYqtOutBeans.add(BillPackageYqtOutBean);
            BillPackageYqtOutBean.put("billNo",info.getBillNo());
            BillPackageYqtOutBean.put("remark",info.getExplanation());

        }

        logger.info("请求参数:{}", JSON.toJSONString(body));
        try {
            ApiRspData data = ServiceBean.getService(SdkInit.getTenantKey()).invoke(header, body);
            rspStr = JSON.toJSONString(data);
            logger.info("浙商返回报文：" + rspStr);
            // Any result code other than "000000", compared ignoring case, calls
            // SdkInit.checkToken with the token that was sent. Parsing then proceeds on the same
            // reply either way.
            if (!"000000".equalsIgnoreCase(data.getResultcode())) {
                SdkInit.checkToken(token);
            }

            return new EBBankNotePayableResponse(parse(request,rspStr));
        } catch (Exception e) {
            logger.error("发送异常：",e);
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }

}
