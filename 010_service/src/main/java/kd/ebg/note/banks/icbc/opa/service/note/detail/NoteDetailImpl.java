/*
 * Queries ICBC open-platform QSIGNBILL for notes awaiting sign-in on the request's account. It
 * converts the request's tranType into a bank busiType through a fixed table and walks every
 * result page. Each page is sent with the DefaultIcbcClient from GetStore, parsed by the inherited
 * parseInfo and appended to one list, while the inherited getNextPageTag and isLastPage drive the
 * loop. Any failure inside the paging loop discards partial results and surfaces as a single
 * service exception.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQsignbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQsignbillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

import net.sf.json.JSONObject;

/**
 * 待签收票据查询：按业务类型查本账号待签收的票据（逐页查到最后一页），各票据的正背面信息同持票查询
 */
public class NoteDetailImpl extends NoteHoldImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    /**
     * 查询类型 -> 签收业务类型（同票据签收）
     */
    private static final Map<String, String> BUSI_TYPES = new HashMap<>(8);

    static {
        // Five supported query types. For example, tranType "10" becomes busiType NES_ED_02; any
        // other code is rejected in doBiz.
        BUSI_TYPES.put("02", "NES_AC_02");
        BUSI_TYPES.put("03", "NES_RB_02");
        BUSI_TYPES.put("10", "NES_ED_02");
        BUSI_TYPES.put("18", "NES_PD_02");
        BUSI_TYPES.put("20", "CPR_PS_02");
    }

    @Override
    public String getBizCode() {
        return "QSIGNBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "NoteDetailImpl_1", "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        String tranType = request.getBody().getTranType();
        String busiType = BUSI_TYPES.get(tranType);
        // Catches both unknown codes and a null tranType, since HashMap.get(null) returns null.
        // This check sits outside the try block, so its message is not re-wrapped as a query
        // failure.
        if (busiType == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持的查询类型%s", "NoteDetailImpl_2",
                    "ebg-note-banks-icbc-opa", new Object[0]), tranType));
        }
        String URI = "mybank/enterprise/bill/qsignbill/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        List<Detail> result = new ArrayList<>(16);
        // The first page is requested with an empty tag. Each later request carries the tag read
        // from the previous response.
        String nextTag = "";
        try {
            MybankEnterpriseBillQsignbillResponseV1 response;
            do {
                // Request objects are rebuilt for each page, so each page gets its own timestamp
                // and a new gen18Sequence value.
                MybankEnterpriseBillQsignbillRequestV1.MybankEnterpriseBillQsignbillRequestBizV1 bizContent = new MybankEnterpriseBillQsignbillRequestV1.MybankEnterpriseBillQsignbillRequestBizV1();
                MybankEnterpriseBillQsignbillRequestV1 bankRequest = new MybankEnterpriseBillQsignbillRequestV1();
                bizContent.setTransCode("QSIGNBILL");
                // A non-empty signDate4Test bank parameter replaces today's yyyyMMdd tranDate.
                // tranTime always comes from the clock.
                String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
                Date date = new Date();
                bizContent.setTranDate(StringUtils.isEmpty(signDate4Test) ? DateTimeUtils.format(date, "yyyyMMdd") : signDate4Test);
                // HHmmssSSS gives nine digits; for example, 14:05:09.123 becomes 140509123.
                bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
                bizContent.setLanguage("zh_CN");
                bizContent.setfSeqNo(Sequence.gen18Sequence());
                bizContent.setNextTag(nextTag);
                bizContent.setHolderAcctId(request.getAcnt().getAccNo());
                bizContent.setBusiType(busiType);
                bizContent.setCdTp(request.getBody().getDraftType());
                bankRequest.setServiceUrl(BASE_URL + URI);
                bankRequest.setBizContent(bizContent);
                logger.info("待签收票据申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
                response = client.execute(bankRequest);
                logger.info("待签收票据申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
                // Details from every page accumulate in result, so the response holds all pages in
                // the order they were fetched.
                result.addAll(parseInfo(request, response));
                nextTag = getNextPageTag(response);
            } while (!isLastPage(response));
        } catch (Exception e) {
            // Appends the cause after "||" when there is one, so the exception text keeps both the
            // outer message and its cause.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 %s", "NoteDetailImpl_10",
                    "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }
        return new EBBankDetailResponse(result);
    }
}
