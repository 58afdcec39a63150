/*
 * Lists the bills an account currently holds, one page per call, and expands each listed bill
 * range into a full Detail. doBiz builds a QSTOCKBILL request for the account and draft type over
 * a due-date window around today, sends it through the shared client from GetStore, and passes the
 * reply to parseInfo. parseInfo makes one further back-side query per returned record through
 * EndorseInfoImpl.getMessage and drops records in two statuses. Paging follows the bank's NextTag:
 * an empty tag marks the last page, which sets the response keep flag to "1".
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQstockbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQstockbillResponseV1;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseRequestInfo;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import net.sf.json.JSONObject;

public class NoteHoldImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteHoldImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is sent as TransCode in doBiz.
        return "QSTOCKBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新一代票据持有信息查询", "NoteHoldImpl_1",
                "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**
     * doBiz never calls pack or parse; it builds the typed SDK request itself and reads the typed
     * response in parseInfo.
     */
    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    /**
     * Every failure inside the try, including a non-success reply rejected by parseInfo, reaches
     * the catch below and leaves as one service exception; the base URL and client are fetched
     * before the try, so errors there are not wrapped.
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
            String BASE_URL = GetStore.getBaseUrl();
            DefaultIcbcClient client = GetStore.getClient();
            request.getHeader().getSubBizType();
            String URI = "mybank/enterprise/bill/qstockbill/V1";
        try {
            //1.构造请求bizContent
            MybankEnterpriseBillQstockbillRequestV1.MybankEnterpriseBillQstockbillRequestBizV1 bizContent = new MybankEnterpriseBillQstockbillRequestV1.MybankEnterpriseBillQstockbillRequestBizV1();
            //构造要访问的请求
            MybankEnterpriseBillQstockbillRequestV1 bankRequest = new MybankEnterpriseBillQstockbillRequestV1();
            //2.构造业务公有参数
            //service接口名
            bizContent.setTransCode("QSTOCKBILL");
            //请求日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            // When the bank parameter signDate4Test is set, its value is sent as TranDate instead
            // of today's date; TranTime still comes from the clock either way.
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            //请求日期
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            } else {
                bizContent.setTranDate(signDate4Test);
            }
            //请求时间
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            //语言
            bizContent.setLanguage("zh_CN");
            //请求交易流水号
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            //第一页不传下一页标识，其余页传当前页号减一
            if (request.getBody().getPageNum() == 1) {
                bizContent.setNextTag("");
            } else {
                // The paging tag is the previous page number as text: page 3 sends NextTag "2",
                // while page 1 sends the empty tag above.
                bizContent.setNextTag(request.getBody().getPageNum() - 1 + "");
            }
            //3.构造请求内部信息
                //客户账号
                bizContent.setHolderAcctId(request.getAcnt().getAccNo());
                //查询票据到期起止日：前后六个月
                bizContent.setDueDateBgn(LocalDateUtil.formatDate(LocalDate.now().plusMonths(-6)));
                // The due-date window runs from six months before today to six months after, so
                // bills due outside it are not listed.
                bizContent.setDueDateEnd(LocalDateUtil.formatDate(LocalDate.now().plusMonths(6)));
                //票据种类
                bizContent.setCdTp(request.getBody().getDraftType());

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            MybankEnterpriseBillQstockbillResponseV1 response = null;
            List<Detail> result = new ArrayList(16);
            logger.info("待签收票据申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            response = client.execute(bankRequest);
            logger.info("待签收票据申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // parseInfo throws when the reply is not a success, so a failed page yields no partial
            // list.
            result.addAll(parseInfo(request, response));
            bizContent.setNextTag(getNextPageTag(response));
            EBBankDetailResponse responseBank = new EBBankDetailResponse(result);
            // An empty or null NextTag in the reply means there is no further page and keepFlag
            // becomes "1"; any non-empty tag gives "0".
            if (isLastPage(response)) {
                responseBank.setKeepFlag("1");
            } else {
                responseBank.setKeepFlag("0");
            }
            return responseBank;
        } catch (Exception e) {
            // When a cause exists it is appended after "||", so message "timeout" with cause X
            // becomes "timeout||X" inside the localized 查询失败 text.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10", "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }
    }

    /**
     * 4. 持票查询银行响应解析
     */
    public List<Detail> parseInfo(BankNoteDetailRequest request,
                                  MybankEnterpriseBillQstockbillResponseV1 response) {

        // Success is checked before getRd is read, so the record list is only used from a
        // successful reply.
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("持票银行返回信息错误", "NoteHoldImpl_5",
                    "ebg-note-banks-icbc-opa", new Object[0]));
        }
        List<MybankEnterpriseBillQstockbillResponseV1.MybankEnterpriseBillQstockbillResponseRdV1> rds = response.getRd();
        List<Detail> result = new ArrayList<>(rds.size());
        // Each held record costs one more bank call; the record's package number and range bounds,
        // with the requesting account, identify the bill to look up.
        for (MybankEnterpriseBillQstockbillResponseV1.MybankEnterpriseBillQstockbillResponseRdV1 rd:rds) {
            Detail message = new Detail();
            try {
                EndorseRequestInfo info = new EndorseRequestInfo();
                info.setAccNo(request.getAcnt().getAccNo());
                info.setBillNo(rd.getPackNo());
                info.setStartNo(rd.getRangeBgn());
                info.setEndNo(rd.getRangeEnd());
                message = EndorseInfoImpl.getMessage(info);
                message.setIsNewECDS("0");
            }
            //查询失败 把此条标识为有错误
            catch (Exception e){
                // When getMessage throws, message is still the blank Detail created above, now
                // marked with isNoteSidesError "Y" and without the isNewECDS "0" stamp, and it
                // still passes through the status filter below.
                message.setIsNoteSidesError("Y");
            }
            // Records whose note status is CS06 or CS05 are left out of the page; every other
            // status, null included, is kept.
            if (!"CS06".equals(message.getNoteStatus()) && !"CS05".equals(message.getNoteStatus())) {
                result.add(message);
            }
        }
        return result;
    }


    @Override
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Returns the reply's tag as it is; isLastPage reads the same field.
     */
    public String getNextPageTag(MybankEnterpriseBillQstockbillResponseV1 rspStr) {
        return rspStr.getNextTag();
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    //判断下一页是否为空
    public boolean isLastPage(MybankEnterpriseBillQstockbillResponseV1 rspStr) {
        // StringUtils.isEmpty treats null and "" alike, so either one ends paging.
        if (StringUtils.isEmpty(rspStr.getNextTag())) {
            return true;
        }
        return false;

    }
}
