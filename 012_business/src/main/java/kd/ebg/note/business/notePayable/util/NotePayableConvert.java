/*
 * Converts between note-payable API messages and NotePayableInfo records in both directions.
 * convertPay turns a payment request into one info per detail, checking field lengths, detail ID
 * uniqueness, currency mapping, the declared count and the declared total amount. packagePay then
 * groups those infos by implementation class, splits each group into bank-sized batches and stamps
 * batch and detail sequence IDs and the PACKAGED status through addBankSeqID. The
 * convertToResponse overloads map stored infos back into payment or query responses, copying the
 * header and batch ID from the originating request. The bank account and bank version come from
 * the current EBContext, which must be set before convertPay runs.
 */
package kd.ebg.note.business.notePayable.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.util.CheckLengthUtil;
import kd.ebg.note.business.util.CheckUtil;
import kd.ebg.note.business.util.NoteRngNoUtils;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableBody;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableResponse;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableBody;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableDetail;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableResponse;
import kd.ebg.note.common.entity.biz.status.EbStatus;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayableConvert {
    /**
     * Used only to log failures of the same-bank check in convertPay, which are swallowed.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(NotePayableConvert.class);

    /**
     * bank return responsed convert to api response
     */
    public static QueryNotePayableResponse convertToResponse(List<NotePayableInfo> paymentInfos, QueryNotePayableRequest queryNotePayableRequest) {
        // The header is taken from the request unchanged; the total count is set inside
        // convertBody from the list size, and only the batch ID is added here.
        QueryNotePayableResponse response = new QueryNotePayableResponse();
        response.setHeader(queryNotePayableRequest.getHeader());
        QueryNotePayableBody body = NotePayableConvert.convertBody(paymentInfos);
        body.setBatchSeqId(queryNotePayableRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }

    public static NotePayableResponse convertToResponse(List<NotePayableInfo> paymentInfos, NotePayableRequest payRequest) {
        // Unlike the query variant, the total amount and count are echoed from the request rather
        // than recomputed from the infos.
        NotePayableResponse response = new NotePayableResponse();
        response.setHeader(payRequest.getHeader());
        NotePayableBody body = NotePayableConvert.convert2Body(paymentInfos);
        body.setBatchSeqId(payRequest.getBody().getBatchSeqId());
        body.setTotalAmount(payRequest.getBody().getTotalAmount());
        body.setTotalCount(payRequest.getBody().getTotalCount());
        response.setBody(body);
        return response;
    }


    public static NotePayableBody convert2Body(List<NotePayableInfo> notePayableInfos) {
        // Builds one detail per info in input order, reconciling the note number range and
        // sub-range and composing the status text shown to the caller.
        NotePayableBody body = new NotePayableBody();
        List<NotePayableDetail> details = new ArrayList<>(notePayableInfos.size());

        for (NotePayableInfo info : notePayableInfos) {
            NotePayableDetail detail = new NotePayableDetail();
            //copy some value
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);
            String subRange = detail.getSubRange();
            // A sub-range of "0" or the all-zero pair counts as absent; in that case only a grdBag
            // of "0" changes the numbers, otherwise they are left as copied.
            if (StringUtils.isNotEmpty(subRange)&&!subRange.equals("0")&&!subRange.equals("000000000000,000000000000")) {
                // NOTE:子范围中的非数字分隔符全部替换成“,”
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);

                //个性化转换
                if (StringUtils.isNotEmpty(detail.getStartNo()) && StringUtils.isNotEmpty(detail.getEndNo())) {
                    String startNo = detail.getStartNo();
                    String endNo = detail.getEndNo();
                    // Start and end numbers must be numeric strings here, otherwise BigDecimal
                    // throws NumberFormatException and the whole conversion fails.
                    BigDecimal start = new BigDecimal(startNo);
                    BigDecimal end = new BigDecimal(endNo);
                    String[] split = subRange.split(",");

                    if (split.length == 2) {
                        BigDecimal sub1 = new BigDecimal(split[0]);
                        BigDecimal sub2 = new BigDecimal(split[1]);
                        // Both ranges are compared by width and the narrower one is written into
                        // the other: start 1, end 100 (width 99) against sub-range 1,50 (width 49)
                        // sets start and end to 1 and 50; a wider sub-range is replaced by
                        // "start,end"; equal widths leave both unchanged.
                        BigDecimal firstRange = end.subtract(start);
                        BigDecimal secondRange = sub2.subtract(sub1);
                        int result = firstRange.compareTo(secondRange);
                        if (result < 0) {
                            detail.setSubRange(startNo + ',' + endNo);
                        } else if (result > 0) {
                            detail.setStartNo(split[0]);
                            detail.setEndNo(split[1]);
                        }
                    }
                }
            }else if("0".equals(detail.getGrdBag())) {
                //grdBag为0时起止号和子范围都返回0
                detail.setStartNo("0");
                detail.setEndNo("0");
                detail.setSubRange("0");
            }
            // Runs on every detail whichever branch was taken, so the numbers are reformatted only
            // after the range reconciliation above.
            formateNo(detail);

            detail.setBankMsg(info.bankMsgDetails());
            // The numeric ID is turned into text by string concatenation.
            detail.setEbSeqID(info.getId() + "");
            // The stored numeric status is looked up as a PaymentState and mapped to the platform
            // status name.
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            detail.setFlowSerialNo(info.getObssid());
            // When a bank error message exists it is appended after the status message; otherwise
            // only the status message is formatted.
            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企云：%1$s，银企异常：%2$s。", "NotePayableConvert_13", "ebg-note-business", new Object[0]),info.getStatusMsg(),info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企云：%s。", "NotePayableConvert_14", "ebg-note-business", new Object[0]),info.getStatusMsg()));
            }
        }
        body.setDetails(details);
        return body;
    }

    public static QueryNotePayableBody convertBody(List<NotePayableInfo> notePayableInfos) {
        // Query variant: separators in the sub-range are normalized, but there is no start/end
        // reconciliation and no formateNo, and the total count is the number of infos.
        QueryNotePayableBody body = new QueryNotePayableBody();
        List<QueryNotePayableDetail> details = new ArrayList<>(notePayableInfos.size());
        for (NotePayableInfo info : notePayableInfos) {
            QueryNotePayableDetail detail = new QueryNotePayableDetail();
            //copy some value
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);
            // The acceptor CNAPS code is held under a different name on the info, so fieldsCopy
            // cannot carry it across.
            detail.setAcceptorCnapsCode(info.getAcceptorBankCnaps());
            String subRange = detail.getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                //NOTE:子范围中的非数字分隔符全部替换成","
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
            }
            detail.setBankMsg(info.bankMsgDetails());
            detail.setEbSeqID(info.getId() + "");
            detail.setRspSerialNo(info.getRspserialno());
            detail.setFlowSerialNo(info.getObssid());
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            // The query detail exposes the info's fourth reserved field under the name reserveds.
            detail.setReserveds(info.getReserved4());
            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企云：%1$s，银企异常：%2$s。", "NotePayableConvert_13", "ebg-note-business", new Object[0]),info.getStatusMsg(),info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企云：%s。", "NotePayableConvert_14", "ebg-note-business", new Object[0]),info.getStatusMsg()));
            }
        }
        body.setDetails(details);
        body.setTotalCount(notePayableInfos.size());
        return body;
    }

    /**
     * 将请求数据转换成 支付信息
     */
    public static List<NotePayableInfo> convertPay(NotePayableRequest request) {
        // Batch-level header and body values are read once and stamped onto every info built in
        // the loop.
        NotePayableBody body = request.getBody();
        //1. 取得批次共有字段
        String bizType = request.getHeader().getBizType();
        String subBizType = request.getHeader().getSubBizType();
        String currency = request.getHeader().getCurrency();

        int totalCount = body.getTotalCount();

        // The declared total amount is validated and parsed up front; it is compared with the
        // summed detail amounts only after all details pass.
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(), ResManager.loadKDString("请求里的付款总金额。", "NotePayableConvert_2", "ebg-note-business", new Object[0]));

        String batchSeqID = body.getBatchSeqId();

        List<NotePayableDetail> payDetails = body.getDetails();

        EBContext ebContext = EBContext.getContext();
        BankAcnt bankAcnt = ebContext.getBankAcnt();
        long requestTimeStamp = request.getHeader().getRequestTime();
        // The epoch-millisecond request time is interpreted in the JVM's default time zone.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());


        // The declared count must equal the number of details, e.g. totalCount 3 with 2 details
        // throws IllegalArgumentException before anything is built.
        Preconditions.checkArgument(totalCount == payDetails.size(), String.format(
                ResManager.loadKDString("提交的付款单总数(%1$s)和该批次指示的总笔数(%2$s)不符。", "NotePayableConvert_15", "ebg-note-business", new Object[0]), payDetails.size(), totalCount));

        // Running sum of detail amounts, compared at the end with BigDecimal.equals, which
        // compares scale as well as value.
        BigDecimal actualTotalAmount = new BigDecimal("0.00");
        Set<String> detailSeqIDSet = Sets.newHashSetWithExpectedSize(payDetails.size());
        List<NotePayableInfo> paymentInfos = new ArrayList<>(payDetails.size());
        // One-based position of each detail within this request, stored as text.
        int bankSerialNo = 1;
        BankAcnt acnt = EBContext.getContext().getBankAcnt();
        // Bank-specific separator that replaces the commas of the API sub-range format.
        String split4SubRange = BankBundleManager.getInstance().getBankSplit(ebContext.getBankVersionID());
        for (NotePayableDetail detail : payDetails) {
            NotePayableInfo info = new NotePayableInfo();
            // The info is added before its checks run; any failed check throws out of the method,
            // so no partial list is returned.
            paymentInfos.add(info);
            //长度校验，最长50
            CheckLengthUtil.checkLength(detail.getDrawerCnapsName(), "DrawerBankName", 50);
            CheckLengthUtil.checkLength(acnt.getBankAddress(), "DrawerBankAddress", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorAccName(), "AcceptorAccName", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorBankName(), "AcceptorBankName", 50);
            CheckLengthUtil.checkLength(detail.getAcceptorBankAddress(), "AcceptorBankAddress", 50);
            CheckLengthUtil.checkLength(detail.getPayeeAccName(), "PayeeAccName", 50);
            CheckLengthUtil.checkLength(detail.getPayeeBankAddr(), "PayeeBankAddr", 50);
            CheckLengthUtil.checkLength(detail.getPayeeBankName(), "PayeeBankName", 50);

            //2.  把每笔的字段复制进来
            FieldUtils.fieldsCopy(bankAcnt, info);
            FieldUtils.fieldsCopy(detail, info);

            //转换额外因子字段
            info.setBankVersionID(ebContext.getBankVersionID());
            info.setBankLoginID(ebContext.getBankLoginID());

            //各字段
            info.setAcceptorAccCity(detail.getAcceptorAccCity());
            info.setAcceptorAccProvince(detail.getAcceptorAccProvince());
            info.setAcceptorAccCountry(detail.getAcceptorAccCountry());
            info.setAcceptorAccNo(detail.getAcceptorAccNo());
            info.setAcceptorAccName(detail.getAcceptorAccName());
            info.setAcceptorBankCnaps(detail.getAcceptorBankCnaps());
            info.setAcceptorBankName(detail.getAcceptorBankName());
            info.setAcceptorBankAddress(detail.getAcceptorBankAddress());

            //增加银行序号
            info.setBankSerialNo(String.valueOf(bankSerialNo++));
            //业务字段
            info.setDrawerAccNo(acnt.getAccNo());
            info.setDrawerBankCnaps(detail.getDrawerCnapsCode());
            info.setDrawerAccName(acnt.getAccName());
            info.setDrawerAccCity(acnt.getCity());
            info.setDrawerAccCountry(acnt.getCountry());
            info.setDrawerBankAddress(acnt.getBankAddress());
            info.setDrawerBankName(detail.getDrawerCnapsName());
            info.setDrawerAccProvince(acnt.getProvince());

            info.setBatchSeqId(batchSeqID);
            info.setBizType(bizType);
            info.setSubBizType(subBizType);
            info.setTotalAmount(totalAmount);
            info.setTotalCount(totalCount);
            info.setRspserialno(detail.getRspSerialNo());
            info.setRequestTime(requestTime);

            //请求序号
            info.setRequestSeq(Sequence.genSequence());
            //插入批次号
            info.setInsertBatchSeq(request.getBody().getBatchSeqId());
            //接入方业务流水号
            info.setDetailBizNo(detail.getDetailBizNo());
            //设置ID
            info.setId(Sequence.gen16NumSequence());
            //文件
            info.setFileList(detail.getFileList());
            //用途说明
            info.setExplanation(detail.getDesc());

            //特殊预留字段
            info.setReserved1(detail.getReserved1());
            info.setReserved2(detail.getReserved2());
            info.setReserved3(detail.getReserved3());
            info.setReserved4(detail.getReserveds());


            // An unmapped standard currency returns null and is rejected with
            // IllegalArgumentException naming the currency.
            String bankCurrency = CurrencyUtils.convert2Bank(currency);
            Preconditions.checkArgument(Objects.nonNull(bankCurrency), String
                    .format(ResManager.loadKDString("无法将标准币种：%s转换成银行币种，请维护正确的币种映射。", "NotePayableConvert_16", "ebg-note-business", new Object[0]), currency));
            info.setCurrency(bankCurrency);


            //币种
            info.setCurrency(CurrencyUtils.convert2Bank(currency));
            //明细号
            String detailSeqID = detail.getDetailSeqID();
            // Detail IDs must be non-blank and unique within the batch; a repeat fails checkState
            // with IllegalStateException rather than the argument exception used for blanks.
            Preconditions.checkArgument(StrUtil.isNotBlank(detailSeqID), ResManager.loadKDString("detailSeqID 不能为空。", "NotePayableConvert_8", "ebg-note-business", new Object[0]));
            Preconditions.checkState(!detailSeqIDSet.contains(detailSeqID), String.format(ResManager.loadKDString("deetailSeqID 重复 : %s。", "NotePayableConvert_17", "ebg-note-business", new Object[0]), detailSeqID));
            detailSeqIDSet.add(detailSeqID);
            info.setDetailSeqId(detailSeqID);
            //CustomId
            info.setCustomID(request.getHeader().getCustomId());
            // The amount copied from the detail is validated through its string form before being
            // added to the running total.
            info.setAmount(CheckUtil.checkBigDecimal(info.getAmount().toString(), ResManager.loadKDString("付款金额", "NotePayableConvert_10", "ebg-note-business", new Object[0])));

            //收款方联行号
            info.setPayeeBankCnaps(detail.getPayeeCnapsCode());

            //增加交易总额的计数
            actualTotalAmount = actualTotalAmount.add(info.getAmount());
            info.setOperationCode(detail.getTranType());
            info.setObssid(detail.getFlowSerialNo());
            info.setContractNo(detail.getContractNo());

            // Defaults the new-ECDS flag to "1" when the copy left it empty.
            if(StringUtils.isEmpty(info.getIsNewECDS())){
                info.setIsNewECDS("1");
            }

            //子票号起止号和子范围
            info.setGrdBag(detail.getGrdBag());
            info.setStartNo(detail.getStartNo());
            info.setEndNo(detail.getEndNo());
            info.setCirStatus(detail.getCirStatus());
            info.setBankRefDate(detail.getBankRefDate());
            info.setBankRefKey(detail.getBankRefKey());

            // Only commas are swapped for the bank separator; because replaceAll is used, a "$" or
            // "\" in that separator is interpreted by the regex replacement.
            String subRange = detail.getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                //子范围以逗号分隔，替换成银行的分隔符
                info.setSubRange(subRange.replaceAll(",", split4SubRange));
            }

            // Failures of the same-bank lookup are logged and ignored, leaving both flags at
            // whatever the copy set.
            try {//同行校验
                info.setIsAcceptSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getAcceptorBankName()));
                info.setIsPayeeSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getPayeeBankName()));
            } catch (Throwable t) {
                logger.error("samebank error", t);
            }

        }
        // Checked after every detail is built, so a mismatch is reported only once all per-detail
        // checks have passed.
        if (!actualTotalAmount.equals(totalAmount)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("接入方传的 总金额 ：%1$s 与计算后的总金额不符 ：%2$s。", "NotePayableConvert_18", "ebg-note-business", new Object[0]), totalAmount, actualTotalAmount));
        }

        return paymentInfos;
    }

    public static boolean isSameCity(BankAcnt acnt, String incomeCity) {

        // Blank cities on either side give false; otherwise equality or containment either way
        // counts as the same city, e.g. "Shenzhen" and "Shenzhen City" match.
        String payCity = acnt.getCity();
        if (StrUtil.isBlank(payCity) || StrUtil.isBlank(incomeCity)) {
            return false;
        }
        if (payCity.equals(incomeCity) || payCity.contains(incomeCity) || incomeCity.contains(payCity)) {
            return true;
        } else {
            return false;
        }
    }


    private static void addBankSeqID(String bankVersionID, List<NotePayableInfo> infos) {
        // Because the ID starts empty the branch below always runs, so each call makes one new
        // batch ID for its list and also stores it in the context, where the last call's value
        // remains.
        String bankBatchSeqID = "";
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = (IBankBatchSeqIDCreator) BankBundleManager.getInstance().getBatchSeqIdImplOrNull(bankVersionID);
        if (StringUtils.isEmpty(bankBatchSeqID)) {
            if (Objects.nonNull(bankBatchSeqIDCreator)) {
                bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
            } else {
                bankBatchSeqID = Sequence.gen16Sequence();
            }
            EBContext.getContext().setBizSeqID(bankBatchSeqID);
        }

        // Every info in the list gets the same batch ID and batch count, the PACKAGED status, and
        // its own bank detail sequence ID.
        for (NotePayableInfo info : infos) {
            info.setBankBatchSeqId(bankBatchSeqID);
            // The count is the size of this sub-batch, not of the whole request.
            info.setBankBatchCount(infos.size());
            info.setStatus(PaymentState.PACKAGED.getId());
            info.setStatusName(PaymentState.PACKAGED.getEnName());
            info.setStatusMsg(PaymentState.PACKAGED.getCnName());

            // The detail ID creator is looked up again for each info; without a bank creator a
            // generic sequence is used.
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = (IBankDetailSeqIDCreator) BankBundleManager.getInstance().getDetailSeqIdImplOrNull(bankVersionID);
            String bankDetailSeqID;
            if (Objects.nonNull(bankDetailSeqIDCreator)) {
                bankDetailSeqID = bankDetailSeqIDCreator.getBankDetailSeqID();
            } else {
                bankDetailSeqID = Sequence.genSequence();
            }
            info.setBankDetailSeqId(bankDetailSeqID);

        }
    }

    public static Set<List<NotePayableInfo>> packagePay(List<NotePayableInfo> paymentInfos) {
        // The bank version is read from the first info, so an empty list throws
        // IndexOutOfBoundsException; all infos are assumed to share that version.
        String bankVersionID = paymentInfos.get(0).getBankVersionID();
        Set<List<NotePayableInfo>> result = new HashSet<>();
        /**
         * 找到所有 的impl 类，对相同的类的 支付对象 放置到list 中返回
         */
        Map<String, List<NotePayableInfo>> maps = Maps.newHashMap();
        // Groups infos by implementation class name while keeping their order inside each group.
        for (NotePayableInfo info : paymentInfos) {
            String implClassName = info.getImplClassName();
            if (maps.containsKey(implClassName)) {
                List<NotePayableInfo> infos = maps.get(implClassName);
                infos.add(info);
            } else {
                List<NotePayableInfo> infos = Lists.newArrayList(info);
                maps.put(implClassName, infos);
            }
        }


        for (Map.Entry<String, List<NotePayableInfo>> entry : maps.entrySet()) {
            String implClass = entry.getKey();
            List<NotePayableInfo> infos = entry.getValue();

            // Each group's implementation supplies its maximum batch size.
            INotePayable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INotePayable.class, implClass);

            int batchSize = pay.getBatchSize();
            // Zero or negative batch sizes are treated as 1, so every info becomes its own batch.
            if (batchSize < 1) {
                batchSize = 1;
            }
            // A group that fits in one batch gets a single call to addBankSeqID and a single batch
            // ID.
            if (infos.size() <= batchSize) {
                addBankSeqID(bankVersionID, infos);
                result.add(infos);
            } else {
                // A larger group is cut into subList views, e.g. 5 infos with batch size 2 give
                // [0,2), [2,4) and [4,5), each with its own batch ID.
                for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                    int endIndex = startIndex + batchSize;
                    if (endIndex > infos.size()) {
                        endIndex = infos.size();
                    }
                    List<NotePayableInfo> temp = infos.subList(startIndex, endIndex);
                    // The result is a HashSet, so callers get the batches in no defined order.
                    result.add(temp);
                    addBankSeqID(bankVersionID, temp);

                }
            }
        }
        return result;
    }

    private static void formateNo(NotePayableDetail notePayableDetail) {
        // Start, end and sub-range are rewritten into the response number format by
        // NoteRngNoUtils.
        notePayableDetail.setStartNo(NoteRngNoUtils.getResponseNo(notePayableDetail.getStartNo()));
        notePayableDetail.setEndNo(NoteRngNoUtils.getResponseNo(notePayableDetail.getEndNo()));
        notePayableDetail.setSubRange(NoteRngNoUtils.getResponseNoRange(notePayableDetail.getSubRange()));
    }
}
