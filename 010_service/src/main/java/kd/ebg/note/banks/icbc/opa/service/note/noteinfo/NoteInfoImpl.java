/*
 * Sends a discount trial-calculation request to the bank through the SDK client from GetStore, and
 * turns the reply into note details that carry the computed interest. doBiz copies each
 * NoteInfoDetail of the request body into one request record and stamps the shared transaction
 * fields. It then executes the call and hands the typed response to the two-argument parse
 * overload. That overload writes the surviving details back into the caller's own body object and
 * wraps that body in the response, so the incoming request is mutated. match selects this
 * implementation only for requests whose isNewECDS flag is "0".
 */
package kd.ebg.note.banks.icbc.opa.service.note.noteinfo;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillIntclapplyRequestV1;
import com.icbc.api.response.MybankEnterpriseBillIntclapplyResponseV1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.noteinfo.atomic.AbstractNoteInfoImpl;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.framework.utils.ParserUtils;

import net.sf.json.JSONObject;

/**
 * 贴现试算
 */
public class NoteInfoImpl extends AbstractNoteInfoImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoImpl.class);
    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "intclapply";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankNoteInfoResponse doBiz(BankNoteInfoRequest request) {
        String URI = "mybank/enterprise/bill/intclapply/V1";
        // The URI has no leading slash and is appended directly to this base URL, so the base URL
        // is expected to end with one.
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        BankNoteInfoBody body = request.getBody();
        List<NoteInfoDetail> details = body.getDetails();
        try{
            // 请求对象
            MybankEnterpriseBillIntclapplyRequestV1.MybankEnterpriseBillIntclapplyRequestBizV1 bizContent =
                    new MybankEnterpriseBillIntclapplyRequestV1.MybankEnterpriseBillIntclapplyRequestBizV1();

            MybankEnterpriseBillIntclapplyRequestV1 bankRequest = new MybankEnterpriseBillIntclapplyRequestV1();

            // 交易代码
            bizContent.setTransCode("INTCLAPPLY");
            //交易日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            // An empty or missing signDate4Test bank parameter sends today's date; any other value
            // replaces the transaction date verbatim. The time always comes from this same Date,
            // so 14:03:07.045 is sent as "140307045".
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
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // The initial capacity of 1 only sizes the list; it grows with one record per detail.
            List<MybankEnterpriseBillIntclapplyRequestV1.MybankEnterpriseBillIntclapplyRequestRdV1> rds = new ArrayList<>(1);
            for(NoteInfoDetail info:details){
                MybankEnterpriseBillIntclapplyRequestV1.MybankEnterpriseBillIntclapplyRequestRdV1 rd =
                        new MybankEnterpriseBillIntclapplyRequestV1.MybankEnterpriseBillIntclapplyRequestRdV1();
                //票据号码
                rd.setPackNo(info.getNoteNo());
                //票据起始号码
                rd.setRangeBgn(info.getStartNo());
                //票据终止号码
                rd.setRangeEnd(info.getEndNo());
                //贴现利率
                rd.setDscntRate(info.getDiscountRate());
                //票据到期日
                rd.setDueDate(info.getDueDate());
                // The amount must be present because it is parsed into a BigDecimal and then
                // passed to convertYuan2CentStr. The exception thrown here is caught by the catch
                // below and rewrapped as a query failure with this message inside.
                if(StringUtils.isEmpty(info.getAmount())){
                    throw EBExceiptionUtil.serviceException(
                            String.format(ResManager.loadKDString("票号为%s的金额字段为空",
                                    "NoteInfoImpl_0",
                                    "ebg-note-banks-icbc-opa", new Object[0]),info.getNoteNo()));
                }
                //票据总金额
                rd.setCdAmt(ParserUtils.convertYuan2CentStr(new BigDecimal(info.getAmount())));
                rds.add(rd);
            }
            bizContent.setRd(rds);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            // The whole request, including the service URL, is logged as JSON before sending, and
            // the response is logged right after.
            logger.info("贴现试算银行请求参数:\n"+ JSONObject.fromObject(bankRequest).toString());
            // Any exception from the call or from parsing lands in the catch below, so callers get
            // a service exception rather than the raw SDK error.
            MybankEnterpriseBillIntclapplyResponseV1 response = client.execute(bankRequest);
            logger.info("贴现试算银行返回参数:\n"+ JSONObject.fromObject(response).toString());
            return parse(request,response);
        }catch(Exception e){
            logger.error( "异常：",e );
            // A cause, when present, is appended after "||": message "timeout" with a cause
            // becomes "timeout||" followed by the cause's toString.
            String causeMsg = Objects.nonNull(e.getCause())?"||"+e.getCause().toString():"";
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]),
                            e.getMessage()+causeMsg));
        }
    }

    /**
     * Returns true only for the exact string "0"; null, "1" or any other value yields false.
     */
    @Override
    public boolean match(NoteInfoRequest noteInfoRequest) {
        String isNewECDS = noteInfoRequest.getBody().getIsNewECDS();
        if("0".equals(isNewECDS)){
            return true;
        }
        return false;
    }

    @Override
    public String pack(BankNoteInfoRequest bankNoteInfoRequest) {
        return null;
    }

    @Override
    public EBBankNoteInfoResponse parse(BankNoteInfoRequest bankNoteInfoRequest, String s) {
        return null;
    }

    /**
     * Builds results only from a successful response. On failure it logs the bank message and
     * still returns a response whose detail list is empty.
     */
    public EBBankNoteInfoResponse parse(BankNoteInfoRequest requset,
                                        MybankEnterpriseBillIntclapplyResponseV1 response) {
        List<NoteInfoDetail> result = new ArrayList<>(16);
        if(response.isSuccess()){
            List<MybankEnterpriseBillIntclapplyResponseV1.MybankEnterpriseBillIntclapplyResponseRdV1> rd = response.getRd();
            for(MybankEnterpriseBillIntclapplyResponseV1.MybankEnterpriseBillIntclapplyResponseRdV1 info:rd){
                // Records without discount interest are logged with their fail message and
                // skipped, so the result can hold fewer details than were sent.
                if(StringUtils.isEmpty(info.getDscntInterest())){
                    logger.info("票号为{}的贴现试算未返回结果，银行返回信息为：{}",info.getPackNo(),info.getFailMsg());
                    continue;
                }
                NoteInfoDetail temp = new NoteInfoDetail();
                temp.setNoteNo(info.getPackNo());
                temp.setStartNo(info.getRangeBgn());
                temp.setEndNo(info.getRangeEnd());
                // The interest arrives as a cent string, is converted with convertCentStr2Yuan,
                // and is then turned into text with String.valueOf.
                String RecInt = String.valueOf(ParserUtils.convertCentStr2Yuan(info.getDscntInterest()));
                temp.setRecInt(RecInt);
                result.add(temp); 
            }
        }else{
            logger.info("查询失败，银行返回信息为:{}",response.getReturnMsg());
        }
        EBBankNoteInfoResponse response1 = new EBBankNoteInfoResponse();
        // Reuses the incoming request body and replaces its details, so the caller's request now
        // carries the bank results instead of the details it sent.
        BankNoteInfoBody body = requset.getBody();
        body.setDetails(result);
        response1.setBody(body);
        return response1;
    }

    /**
     * 批量查询笔数
     */
    @Override
    public int getBatchSize() {
        // Reports ten details as the batch size for this query.
        return 10;
    }
}
