/*
 * Runs a note-detail query for one bank account. It checks that queries are allowed and limits
 * "hold" queries through a shared cache. It then picks a bank-specific INoteDetail implementation,
 * turns the client request into a bank request with buildRequest, and calls the bank while holding
 * an FEP access lease. Finally buildResponse normalizes, filters and deduplicates the returned
 * details. The MDC key "bussiness_type" is set to "bussiness_bank" only around the bank call and
 * is reset to "bussiness_process" on every exit path.
 */
package kd.ebg.note.business.noteDetail;

import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteDetail.atomic.INoteDetail;
import kd.ebg.note.business.noteDetail.atomic.INoteDetailPretreat;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.business.util.NoteRngNoUtils;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.DetailResponseBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailResponse;
import kd.ebg.note.common.framework.frame.BankBundleManager;

import org.slf4j.MDC;

/**
 * Service method registered under the business name "queryNoteDetail"; needCheckAccNo returns
 * true, so the account number is checked for this service.
 */
public class NoteDetailMethod implements EBServiceMethod<NoteDetailRequest, NoteDetailResponse> {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(NoteDetailMethod.class);

    @Override
    public NoteDetailResponse executeClientRequest(NoteDetailRequest request, EBContext context) throws MalformedURLException {

        // This runs before the throttle below, so a query rejected here does not use up the
        // ten-minute slot.
        AccessUtils.checkQueryAllowed(context);

        String customId = context.getCustomID();
        BankAcnt bankAcnt = context.getBankAcnt();
        // "hold" queries are throttled to one per account and page within ten minutes
        if ("hold".equals(context.getSubBizName())) {
            // The key is a plain concatenation of customer, account, sub-business, draft type,
            // page number and the ECDS flag. A different page or draft type therefore gets its own
            // slot.
            String noteDeatilKey = customId + bankAcnt.getAccNo() + "noteDetail" + context.getSubBizName() + request.getBody().getDraftType() + request.getBody().getPageNum() + request.getBody().getIsNewECDS();
            String cache_token = CosmicCache.get(noteDeatilKey);
            if (StringUtils.isNotEmpty(cache_token)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一账号十分钟内只能查询一次，请稍后再试。", "NoteDetailMethod_0",
                        "ebg-note-business", new Object[0]));
            }
            // The slot is taken before the bank is called and expires after 600 seconds. A query
            // that later fails still blocks a repeat for that time.
            CosmicCache.putIfAbsentWithExpire(noteDeatilKey, noteDeatilKey, 600, TimeUnit.SECONDS);
        }

        EBContext.initParameter();

        FEPAccess access = null;
        INoteDetail detail = null;
        String bankVersionId = EBContext.getContext().getBankVersionID();
        // A pretreat implementation is optional. When present, appendData runs first and must fill
        // in implClassName, which then selects the detail implementation by class name. Otherwise
        // the implementation is chosen from the account's bank version and the request.
        INoteDetailPretreat pretreat = (INoteDetailPretreat) BankBundleManager.getInstance().getImpl(bankVersionId, INoteDetailPretreat.class, request);
        if (pretreat != null) {
            pretreat.appendData(request);
            String implClassName = request.getImplClassName();
            detail = (INoteDetail) BankBundleManager.getInstance().getImplByClassName(bankVersionId, INoteDetail.class, implClassName);
        } else {
            detail = (INoteDetail) BankBundleManager.getInstance().getImpl(EBContext.getContext().getBankAcnt().getBankVersionId(), INoteDetail.class, request);
        }

        // Neither lookup found an implementation, so the query stops with a service exception
        // before any bank access is taken.
        if (detail == null) {
            log.error("待签收票据查询");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务实现类为空，请检查代码实现。", "NoteDetailMethod_2",
                    "ebg-note-business", new Object[0]));
        }

        EBBankDetailResponse response;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            // The lease is taken inside the try, so the finally block releases it even when
            // detail() throws. If access() itself throws, release receives null.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            response = detail.detail(buildRequest(context.getAcnt(), request));
        } catch (EBServiceException e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.info("EBServiceException:" + e.getMessage());
            log.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw e;
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error("Throwable:", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询异常", "NoteDetailMethod_3", "ebg-note-business", new Object[0]), e);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }
        // For "hold" queries the response carries a concurrency value read from the login config
        // "note_leaseNum". An empty value or "0" becomes "1". Any failure here is only logged, so
        // the details are still returned.
        try {
            if ("hold".equals(context.getSubBizName())) {
                BankLoginConfigKey key = new BankLoginConfigKey();
                key.setBankLoginId(context.getBankLoginID());
                key.setBankVersionId(context.getBankVersionID());
                key.setCustomID(EBContext.getContext().getCustomID());
                key.setBankConfigId("note_leaseNum");
                String leaseNumStr = BankLoginConfigService.getInstance().getBankLoginConfigValue(key);
                if (StringUtils.isEmpty(leaseNumStr) || "0".equals(leaseNumStr)) {
                    leaseNumStr = "1";
                }
                response.setConcurrent(leaseNumStr);
            }
        } catch (Throwable t) {
            log.error("Concurren error", t);
        }
        return buildResponse(request, response);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteDetail";
    }

    /**
     * Copies the client header and body into a bank request and takes the account, bank version
     * and login ID from the account object. Text dates become LocalDate values.
     */
    private BankNoteDetailRequest buildRequest(BankAcnt acnt, NoteDetailRequest detailRequest) {
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        BankHeader header = new BankHeader();
        BankNoteDetailRequestBody body = new BankNoteDetailRequestBody();
        request.setHeader(header);
        request.setBody(body);

        header.setAcnt(acnt);
        header.setBizType(detailRequest.getHeader().getBizType());
        header.setSubBizType(detailRequest.getHeader().getSubBizType());
        header.setClientName(detailRequest.getHeader().getClientName());
        header.setClientVersion(detailRequest.getHeader().getClientVersion());
        header.setExtData(detailRequest.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(detailRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(detailRequest.getHeader().getCustomId());

        request.getBody().setDraftType(detailRequest.getBody().getDraftType());
        request.getBody().setTranType(detailRequest.getBody().getTranType());
        request.getBody().setNoteNo(detailRequest.getBody().getNoteNo());
        request.getBody().setPageNum(detailRequest.getBody().getPageNum());
        request.getBody().setGrdBag(detailRequest.getBody().getGrdBag());
        request.getBody().setIsNewECDS(detailRequest.getBody().getIsNewECDS());
        String split4SubRange = BankBundleManager.getInstance().getBankSplit(EBContext.getContext().getBankVersionID());
        String subRange = detailRequest.getBody().getSubRange();
        // A range such as "1,100" gives StartNo "1" and EndNo "100", and the comma is replaced by
        // the bank's separator from getBankSplit. A value with no comma would make split[1] fail.
        // A null or empty subRange leaves all three fields unset.
        if (StringUtils.isNotEmpty(subRange) && !"0".equals(subRange)) {
            String[] split = StringUtils.split(subRange, ",");
            request.getBody().setStartNo(split[0]);
            request.getBody().setEndNo(split[1]);
            request.getBody().setSubRange(subRange.replaceAll(",", split4SubRange));
        } else if ("0".equals(subRange)) {
            request.getBody().setStartNo("0");
            request.getBody().setEndNo("0");
            request.getBody().setSubRange("0");
        }

        // Each date is optional and must be eight digits, year-month-day with no separators. A
        // malformed value throws DateTimeParseException, which is not caught here.
        if (!StringUtils.isEmpty(detailRequest.getBody().getStartDueDate())) {
            request.getBody().setStartDueDate(LocalDate.parse(detailRequest.getBody().getStartDueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getEndDueDate())) {
            request.getBody().setEndDueDate(LocalDate.parse(detailRequest.getBody().getEndDueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getStartIssueDate())) {
            request.getBody().setStartIssueDate(LocalDate.parse(detailRequest.getBody().getStartIssueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getEndIssueDate())) {
            request.getBody().setEndIssueDate(LocalDate.parse(detailRequest.getBody().getEndIssueDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        return request;
    }

    /**
     * Builds the client response from the bank response. Each detail is set to currency "CNY", its
     * sub-range is normalized, and the result list is deduplicated and filtered.
     */
    private NoteDetailResponse buildResponse(NoteDetailRequest request, EBBankDetailResponse ebBankDetailResponse) {
        NoteDetailResponse detailResponse = new NoteDetailResponse();
        DetailResponseBody detailResponseBody = new DetailResponseBody();
        detailResponse.setBody(detailResponseBody);

        List<Detail> list = ebBankDetailResponse.getDetails();
        // Capacity 1 is only an initial size; both collections grow as needed.
        List<Detail> result = new ArrayList<>(1);
        Map<String, String> repeat = new HashMap<>(1);
        for (Detail detail : list) {
            detail.setCurrency("CNY");
            String subRange = detail.getSubRange();
            // Only real ranges enter this branch. Empty, "0" and the all-zero twelve-digit pair go
            // to the else branch.
            if (StringUtils.isNotEmpty(subRange) && !subRange.equals("0") && !subRange.equals("000000000000,000000000000")) {
                // Every non-digit becomes a comma, so "1-100" becomes "1,100". Only a value that
                // splits into exactly two parts has each bound reformatted through NoteRngNoUtils
                // and copied to startNo and endNo. Other shapes keep the comma form as it is.
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
                if (subRange.contains(",")) {
                    String[] split = subRange.split(",");
                    if (split.length == 2) {
                        String startNo = NoteRngNoUtils.getForMatBillNoRng(split[0]);
                        String endNo = NoteRngNoUtils.getForMatBillNoRng(split[1]);
                        detail.setSubRange(startNo + ',' + endNo);
                        detail.setStartNo(startNo);
                        detail.setEndNo(endNo);
                    }
                }
            } else {
                // With grdBag "0" the detail gets "0" for all three fields. Otherwise, if both
                // bounds are present, only subRange is rebuilt from their formatted values;
                // startNo and endNo keep the bank's values.
                if ("0".equals(detail.getGrdBag())) {
                    detail.setSubRange("0");
                    detail.setStartNo("0");
                    detail.setEndNo("0");
                } else if (StringUtils.isNotEmpty(detail.getStartNo()) && StringUtils.isNotEmpty(detail.getEndNo())) {
                    String startNo = NoteRngNoUtils.getForMatBillNoRng(detail.getStartNo());
                    String endNo = NoteRngNoUtils.getForMatBillNoRng(detail.getEndNo());
                    detail.setSubRange(startNo + ',' + endNo);
                }
            }
            // skip duplicates by note number and sub-range
            String key = detail.getNoteNo() + detail.getSubRange();
            // The first detail with a given note number and sub-range wins. Later ones are
            // skipped, even if the first was itself filtered out below.
            if (repeat.containsKey(key)) {
                continue;
            }
            // For "hold" requests, details with status CS05 or CS06 are dropped and not recorded
            // as seen. Other sub-business types keep every status.
            if (!"hold".equals(request.getHeader().getSubBizType()) || (!"CS06".equals(detail.getNoteStatus()) && !"CS05".equals(detail.getNoteStatus()))) {
                repeat.put(key, "");
                result.add(detail);
            }
        }
        // The batch sequence ID comes from the logging context's "logger_batch_no" entry set for
        // this thread.
        detailResponseBody.setBatchSeqId(MDC.get("logger_batch_no"));
        detailResponseBody.setDetails(result);
        // The total count is the bank's raw detail count, taken before deduplication and
        // filtering. It can therefore be larger than the size of the returned list.
        detailResponseBody.setTotalCount(ebBankDetailResponse.getDetails().size());
        detailResponseBody.setKeepFlag(ebBankDetailResponse.getKeepFlag());
        detailResponseBody.setTotalPage(ebBankDetailResponse.getTotalPage());
        detailResponseBody.setConcurrent(ebBankDetailResponse.getConcurrent());
        return detailResponse;
    }

}
