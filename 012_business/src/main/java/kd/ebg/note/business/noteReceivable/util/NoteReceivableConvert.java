/*
 * Converts between the bank-facing note-receivable request/response objects and the stored
 * NoteReceivableInfo records, and groups records into bank batches. On the way in, convertPay
 * validates a request and builds one info per detail, checking counts, amounts and detail IDs.
 * packagePay then groups those infos by implementation class, cuts them into chunks of at most the
 * bank's batch size and stamps bank sequence IDs and the packaged status. On the way out,
 * convert2Body turns infos back into details and settles which ticket range and sub-range to
 * report before the two convertToResponse overloads wrap the body.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.INoteReceivable;
import kd.ebg.note.business.util.CheckUtil;
import kd.ebg.note.business.util.NoteRngNoUtils;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableBody;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableResponse;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.EbStatus;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivableConvert {
    /**
     * Echoes the query's header and batch sequence ID around the converted details, so the caller
     * can match the response to its query.
     */
    public static QueryNoteReceivableResponse convertToResponse(List<NoteReceivableInfo> noteReceivableInfos, QueryNoteReceivableRequest queryNoteReceivableRequest) {
        QueryNoteReceivableResponse response = new QueryNoteReceivableResponse();
        response.setHeader(queryNoteReceivableRequest.getHeader());
        NoteReceivableBody body = convert2Body(noteReceivableInfos);
        body.setBatchSeqId(queryNoteReceivableRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }

    /**
     * Unlike the query overload, the total amount and count are taken from the original request,
     * replacing the count that convert2Body set from the number of infos.
     */
    public static NoteReceivableResponse convertToResponse(List<NoteReceivableInfo> noteReceivableInfos, NoteReceivableRequest payRequest) {
        NoteReceivableResponse response = new NoteReceivableResponse();
        response.setHeader(payRequest.getHeader());
        NoteReceivableBody body = convert2Body(noteReceivableInfos);
        body.setBatchSeqId(payRequest.getBody().getBatchSeqId());
        body.setTotalAmount(payRequest.getBody().getTotalAmount());
        body.setTotalCount(payRequest.getBody().getTotalCount());
        response.setBody(body);
        return response;
    }


    /**
     * Builds one detail per info. Fields are copied by name, and then the range fields are
     * reconciled and the amount, status and messages are filled in. An empty list gives an empty
     * body with total count 0.
     */
    public static NoteReceivableBody convert2Body(List<NoteReceivableInfo> noteReceivableInfos) {
        NoteReceivableBody body = new NoteReceivableBody();
        List<NoteReceivableDetail> details = new ArrayList<NoteReceivableDetail>(noteReceivableInfos.size());
        for (NoteReceivableInfo info : noteReceivableInfos) {
            NoteReceivableDetail detail = new NoteReceivableDetail();
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);
            String subRange = detail.getSubRange();
            // "0" and the all-zero pair are treated like an empty sub-range, so they skip range
            // reconciliation and fall to the whole-ticket branch below.
            if (StringUtils.isNotEmpty(subRange) && !subRange.equals("0") && !subRange.equals("000000000000,000000000000")) {
                //子票区间处理
                subRange = subRange.replaceAll("[^\\d]", ",");
                detail.setSubRange(subRange);
                if (StringUtils.isNotEmpty(detail.getStartNo()) && StringUtils.isNotEmpty(detail.getEndNo())) {
                    String startNo = detail.getStartNo();
                    String endNo = detail.getEndNo();
                    // Start and end numbers must be numeric here. Otherwise the BigDecimal
                    // constructor throws NumberFormatException and the whole conversion fails.
                    BigDecimal start = new BigDecimal(startNo);
                    BigDecimal end = new BigDecimal(endNo);
                    String[] split = subRange.split(",");
                    if (split.length == 2) {
                        BigDecimal sub1 = new BigDecimal(split[0]);
                        BigDecimal sub2 = new BigDecimal(split[1]);
                        BigDecimal firstRange = end.subtract(start);
                        BigDecimal secondRange = sub2.subtract(sub1);

                        // Keeps whichever range is narrower in both places. With start 1, end 100
                        // (span 99) and sub-range "1,50" (span 49), the result is positive, so
                        // start and end become 1 and 50. With equal spans nothing changes.
                        int result = firstRange.compareTo(secondRange);
                        if (result < 0) {
                            detail.setSubRange(startNo + ',' + endNo);
                        } else if (result > 0) {
                            detail.setStartNo(split[0]);
                            detail.setEndNo(split[1]);
                        }
                    }
                }
            } else {
                // Without a usable sub-range, a grdBag of "0" sets start, end and sub-range all to
                // "0".
                if ("0".equals(detail.getGrdBag())) {
                    detail.setStartNo("0");
                    detail.setEndNo("0");
                    detail.setSubRange("0");
                }
            }
            // The numeric amount replaces whatever oppAmount string was copied from the info, so
            // modifyRange below works from it.
            if (info.getAmount() != null) {
                detail.setOppAmount(info.getAmount().toString());//处理票面金额和票据金额
            }

            // Formatting runs before modifyRange. Values that modifyRange copies from the original
            // fields are therefore written unformatted, except the end number it computes, which
            // it formats itself.
            formateNo(detail);
            modifyRange(detail);

            detail.setBankMsg(info.bankMsgDetails());
            // The internal numeric id generated in convertPay is returned as the ebSeqID string.
            detail.setEbSeqID(info.getId() + "");
            detail.setRspSerialNo(info.getRspserialno());

            if (info.getAmount() != null) {
                detail.setOppAmount(info.getAmount().toString());
            }
            // Maps the stored payment state ID to the external status through PaymentState and
            // EbStatus.
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            // When an error message is present, the status text carries both the stored status
            // message and the error. Otherwise it carries the status message alone.
            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企云：%1$s，银企异常：%2$s。", "NoteReceivableConvert_14", "ebg-note-business", new Object[0]), info.getStatusMsg(), info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企云：%s。", "NoteReceivableConvert_15", "ebg-note-business", new Object[0]), info.getStatusMsg()));
            }
        }
        body.setDetails(details);
        // The count is the number of infos converted, not any total carried on the infos.
        body.setTotalCount(noteReceivableInfos.size());
        return body;
    }

    /**
     * 非跨行返回拆票时改变票据号段
     *
     * @param info
     */
    public static void modifyRange(NoteReceivableDetail info) {
        if ("0".equals(info.getGrdBag())) {
            return;
        }
        //如果是非跨行 返回的票段 或者子票区间可能不是原始的票段 这时将票段 子票区间
        if (!StringUtils.isEmpty(info.getOrgStartNo()) && !StringUtils.isEmpty(info.getOrgEndNo())) {
            //哪些银行不支持背书的 这个参数置空了
            if (StringUtils.isEmpty(info.getIsRefuse())) {
                return;
            }
            //票据拆票支持
            if ("0".equals(info.getIsRefuse())) {
                // With isRefuse "0", the start, end and sub-range are all reset to the original
                // range.
                info.setStartNo(info.getOrgStartNo());
                info.setEndNo(info.getOrgEndNo());
                info.setSubRange(info.getOrgStartNo() + ',' + info.getOrgEndNo());
            } else if ("1".equals(info.getIsRefuse()) && StringUtils.isNotEmpty(info.getOppAmount())) {
                info.setStartNo(info.getOrgStartNo());
                //根据报文金额 反过来计算下票据起始票段
                BigDecimal amount = new BigDecimal(info.getOppAmount());

                // Each unit of range stands for 0.01 of the amount. For example, oppAmount "12.34"
                // with orgStartNo "1" gives 1234 units, so the end is 1 + 1234 - 1 = 1234 and the
                // sub-range is "1," plus the formatted 1234. longValue drops any fraction left
                // after scaling.
                amount = amount.multiply(new BigDecimal("100"));

                // orgStartNo must parse as a long, or NumberFormatException is thrown.
                Long endNoLong = Long.parseLong(info.getOrgStartNo()) + amount.longValue() - 1;

                String endNo = NoteRngNoUtils.getResponseNo(String.valueOf(endNoLong));

                info.setEndNo(endNo);

                info.setSubRange(info.getOrgStartNo() + ',' + endNo);
            }
        }
    }

    /**
     * 银行请求转成实体前进行处理
     *
     * @param request 银行请求
     * @return 实体
     */
    public static List<NoteReceivableInfo> convertPay(NoteReceivableRequest request) {
        NoteReceivableBody body = request.getBody();
        String bizType = request.getHeader().getBizType();
        String subBizType = request.getHeader().getSubBizType();
        String currency = request.getHeader().getCurrency();
        int totalCount = body.getTotalCount();
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(),
                ResManager.loadKDString("付款总金额为：请求里的金额。", "NoteReceivableConvert_2", "ebg-note-business", new Object[0]));
        String batchSeqID = body.getBatchSeqId();
        List<NoteReceivableDetail> payDetails = body.getDetails();
        EBContext context = EBContext.getContext();
        BankAcnt bankAcnt = context.getBankAcnt();
        long requestTimeStamp = request.getHeader().getRequestTime();
        // The header's request time is in epoch milliseconds and is read in the server's default
        // time zone.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());
        // Checked before any detail is processed, so a count mismatch throws
        // IllegalArgumentException without building any info.
        Preconditions.checkArgument(totalCount == payDetails.size(),
                String.format(ResManager.loadKDString("付款单总数(%1$s)与该批次指示的总笔数(%2$s)不符。", "NoteReceivableConvert_16", "ebg-note-business", new Object[0]), payDetails.size(), totalCount));
        // The final check uses BigDecimal.equals, which compares scale as well as value. The
        // detail amounts must therefore sum to totalAmount in both.
        BigDecimal actualTotalAmount = new BigDecimal("0.00");
        // Collects detail sequence IDs already seen in this request, to reject duplicates.
        Set<String> detailSeqIDSet = Sets.newHashSetWithExpectedSize(payDetails.size());
        List<NoteReceivableInfo> paymentInfos = new ArrayList<NoteReceivableInfo>(payDetails.size());
        // Bank serial numbers run 1, 2, 3… in detail order within this request.
        int bankSerialNo = 1;
        BankAcnt acnt = EBContext.getContext().getBankAcnt();
        // The bank's own separator for sub-ranges, used below in place of commas.
        String split4SubRange = BankBundleManager.getInstance().getBankSplit(context.getBankVersionID());

        int i = 1;
        for (NoteReceivableDetail detail : payDetails) {
            // Endorsement requests must name the endorsee's account for each detail.
            if ("note_endorse".equals(subBizType)) {
                CheckUtil.checkStringNotNullByName(detail.getOppAccName(), "oppAccName", ResManager.loadKDString("被背书人账户名称", "NoteReceivableConvert_10", "ebg-note-business", new Object[0]));
            }

            i++;
            NoteReceivableInfo info = new NoteReceivableInfo();
            FieldUtils.fieldsCopy(detail, info);
            FieldUtils.fieldsCopy(bankAcnt, info);
            info.setBankVersionID(context.getBankVersionID());
            info.setBankLoginID(context.getBankLoginID());
            // The list holds the same object, so the setters below still affect the entry that is
            // returned.
            paymentInfos.add(info);

            //出票人开户银行、开户城市、开户省份、开户国家信息
            info.setDrawerAccCity(acnt.getCity());
            info.setDrawerAccProvince(acnt.getProvince());
            info.setDrawerAccCountry(acnt.getCountry());
            info.setDrawerAccNo(acnt.getAccNo());
            info.setDrawerBankName(acnt.getBankName());
            info.setDrawerAccName(acnt.getAccName());
            info.setDrawerBankCnaps(acnt.getCnaps());
            // 响应流水号
            info.setRspserialno(detail.getRspSerialNo());
            info.setBankSerialNo(String.valueOf(bankSerialNo++));
            //收款人信息
            info.setPayeeAccNo(detail.getOppAccNo());
            info.setPayeeAccName(detail.getOppAccName());
            info.setPayeeBankName(detail.getOppBankName());
            info.setPayeeBankCnaps(detail.getOppCnapsCode());
            info.setPayeeCity(detail.getOppCity());

            info.setAcceptorAccNo(detail.getAcceptorAccNo());
            info.setAcceptorAccName(detail.getAcceptorAccName());
            info.setAcceptorBankCnaps(detail.getAcceptorCnapsCode());
            info.setAcceptorBankName(detail.getAcceptorBankName());

            // 附件列表
            info.setFileList(detail.getFileList());
            // 批次号 付款单明细头
            info.setBatchSeqId(batchSeqID);
            //业务类型 付款单明细头
            info.setBizType(bizType);
            //子业务类型 付款单明细头
            info.setSubBizType(subBizType);
            //总金额 付款单明细头
            info.setTotalAmount(totalAmount);
            //totalCount 付款单明细头
            info.setTotalCount(totalCount);
            //操作码 付款单明细头
            info.setOperationCode(detail.getOperationCode());

            // A missing amount fails here with IllegalArgumentException, and a non-numeric one
            // fails with NumberFormatException in the line after.
            Preconditions.checkArgument(Objects.nonNull(detail.getOppAmount()), ResManager.loadKDString("票据金额不能为空。", "NoteReceivableConvert_6", "ebg-note-business", new Object[0]));
            info.setAmount(new BigDecimal(detail.getOppAmount()));
            //贴现利率 付款单明细头
            info.setDisCountRate(detail.getDisCountRate());
            //贴现方式 付款单明细头
            info.setDiscountType(detail.getDiscountType());
            //贴现账户名 付款单明细头
            info.setDiscountAccName(detail.getDiscountAccName());
            //贴现帐号
            info.setDiscountAccNo(detail.getDiscountAccNo());

            // 请求时间 付款单明细头
            info.setRequestTime(requestTime);
            //请求流水号
            info.setRequestSeq(Sequence.genSequence());
            //批量请求id
            info.setInsertBatchSeq(request.getBody().getBatchSeqId());
            //明细业务号
            info.setDetailBizNo(detail.getDetailBizNo());
            //memo id 由ebg生成，映射接入方的主键
            info.setId(Sequence.gen16NumSequence());
            //登记账号
            info.setRegisterAcno(detail.getRegisterAcno());
            //登记名称
            info.setRegisterNmae(detail.getRegisterName());
            //登记行
            info.setRegisterBankName(detail.getRegisterBankName());
            //摘要
            info.setExplanation(detail.getDesc());
            //入账日期
            if (StringUtils.isNotEmpty(detail.getBookingDate())) {
                // The booking date must be eight digits, year, month and day with no separators,
                // or the parse throws DateTimeParseException.
                info.setBookingDate(LocalDate.parse(detail.getBookingDate(), DateTimeFormatter.BASIC_ISO_DATE));
            }
            // A header currency with no bank mapping stops the whole request, not just this
            // detail.
            String bankCurrency = CurrencyUtils.convert2Bank(currency);
            Preconditions.checkArgument(Objects.nonNull(bankCurrency), String.format(ResManager.loadKDString("无法将标准币种%s转换为银行币种，请维护正确的币种映射。", "NoteReceivableConvert_17", "ebg-note-business", new Object[0]), currency));
            // 付款币种
            info.setCurrency(bankCurrency);
            // 付款币种
            info.setCurrency(CurrencyUtils.convert2Bank(currency));
            String detailSeqID = detail.getDetailSeqID();
            Preconditions.checkArgument(StrUtil.isNotBlank(detailSeqID), ResManager.loadKDString("请完善detailSeqID。", "NoteReceivableConvert_9", "ebg-note-business", new Object[0]));
            // A repeated detailSeqID throws IllegalStateException, even if earlier details were
            // valid.
            Preconditions.checkState(!detailSeqIDSet.contains(detailSeqID),
                    String.format(ResManager.loadKDString("明细序号重复：%s。", "NoteReceivableConvert_18", "ebg-note-business", new Object[0]), detailSeqID));
            detailSeqIDSet.add(detailSeqID);
            // 明细流水号
            info.setDetailSeqId(detailSeqID);
            // 商户号
            info.setCustomID(request.getHeader().getCustomId());
            // 金额
            info.setAmount(CheckUtil.checkBigDecimal(info.getAmount().toString(), ResManager.loadKDString("付款金额", "NoteReceivableConvert_11", "ebg-note-business", new Object[0])));
            // Running sum that is compared with the header's totalAmount after the loop.
            actualTotalAmount = actualTotalAmount.add(info.getAmount());
            // 银行业务参考号
            info.setBankRefKey(detail.getBankRefKey());

            // 预留字段
            info.setReserved1(detail.getReserved1());
            info.setReserved2(detail.getReserved2());
            info.setReserved3(detail.getReserved3());
            info.setReserved4(detail.getReserveds());

            //新旧电票标志
            if (StringUtils.isEmpty(info.getIsNewECDS())) {
                info.setIsNewECDS("1");
            }
            //原票号段
            info.setGrdBag(detail.getGrdBag());
            info.setStartNo(detail.getStartNo());
            info.setEndNo(detail.getEndNo());
            // The request's range is kept in the original fields, so modifyRange can put it back
            // on responses.
            info.setOrgStartNo(detail.getStartNo());
            info.setOrgEndNo(detail.getEndNo());

            info.setCirStatus(detail.getCirStatus());
            info.setInterest(detail.getInterest());

            String subRange = detail.getSubRange();
            if (StringUtils.isNotEmpty(subRange)) {
                // The inverse of convert2Body's step that turns non-digits into commas: commas
                // become the bank's separator.
                info.setSubRange(subRange.replaceAll(",", split4SubRange));
            }
            info.setContractNo(detail.getContractNo());
            // Same-bank flags are worked out against the current context's bank version for both
            // the payee and the acceptor.
            info.setIsPayeeSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getOppBankName()));
            info.setIsAcceptSameBank(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), detail.getAcceptorBankName()));
            info.setDraftAmount(detail.getDraftAmount());
        }

        // Runs only after every detail passed its own checks, so a total mismatch is reported
        // after all other detail errors.
        if (!actualTotalAmount.equals(totalAmount)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("接入方传的总金额：%1$s，与计算后的总金额不符：%2$s。", "NoteReceivableConvert_19", "ebg-note-business", new Object[0]), totalAmount, actualTotalAmount));
        }

        return paymentInfos;
    }

    /**
     * Gives every info in one chunk the same bank batch ID and count, and a bank detail ID of its
     * own, and marks each info as packaged. The batch ID comes from the bank's creator when one is
     * registered, or from a generated sequence otherwise. It is also stored on the context as the
     * business sequence ID.
     */
    private static void addBankSeqID(String bankVersionID, List<NoteReceivableInfo> infos) {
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
        for (NoteReceivableInfo info : infos) {
            info.setBankBatchSeqId(bankBatchSeqID);
            info.setBankBatchCount(infos.size());
            info.setStatus(PaymentState.PACKAGED.getId());
            info.setStatusName(PaymentState.PACKAGED.getEnName());
            info.setStatusMsg(PaymentState.PACKAGED.getCnName());
            // The detail creator is looked up again for each info, and each info gets its own
            // generated detail ID.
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

    /**
     * The list must be non-empty, since the first element supplies the bank version for every
     * group. Infos are grouped by implementation class name, and each group is split into chunks
     * no larger than that implementation's batch size. Each chunk is stamped through addBankSeqID.
     * The result is a HashSet, so chunk order is not kept.
     */
    public static Set<List<NoteReceivableInfo>> packagePay(List<NoteReceivableInfo> paymentInfos) {
        String bankVersionID = paymentInfos.get(0).getBankVersionID();
        Set<List<NoteReceivableInfo>> result = new HashSet<>();
        Map<String, List<NoteReceivableInfo>> maps = Maps.newHashMap();
        for (NoteReceivableInfo info : paymentInfos) {
            String implClassName = info.getImplClassName();
            if (maps.containsKey(implClassName)) {
                List<NoteReceivableInfo> infos = maps.get(implClassName);
                infos.add(info);
            } else {
                List<NoteReceivableInfo> infos = Lists.newArrayList(info);
                maps.put(implClassName, infos);
            }
        }
        for (Map.Entry<String, List<NoteReceivableInfo>> entry : maps.entrySet()) {
            String implClass = entry.getKey();
            List<NoteReceivableInfo> infos = entry.getValue();
            INoteReceivable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INoteReceivable.class, implClass);
            int batchSize = pay.getBatchSize();
            // A batch size of zero or less is treated as 1, so every info goes into its own chunk.
            if (batchSize < 1) {
                batchSize = 1;
            }
            if (infos.size() <= batchSize) {
                addBankSeqID(bankVersionID, infos);
                result.add(infos);
                continue;
            }
            // For 5 infos and batch size 2, the chunks are [0,2), [2,4) and [4,5). Each chunk is a
            // subList view backed by the group's list.
            for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                int endIndex = startIndex + batchSize;
                if (endIndex > infos.size()) {
                    endIndex = infos.size();
                }
                List<NoteReceivableInfo> temp = infos.subList(startIndex, endIndex);
                result.add(temp);
                addBankSeqID(bankVersionID, temp);
            }
        }
        return result;
    }

    /**
     * Runs the start, end and sub-range through NoteRngNoUtils to get their response forms. It is
     * applied to each detail before modifyRange.
     */
    private static void formateNo(NoteReceivableDetail noteReceivableInfo) {
        noteReceivableInfo.setStartNo(NoteRngNoUtils.getResponseNo(noteReceivableInfo.getStartNo()));
        noteReceivableInfo.setEndNo(NoteRngNoUtils.getResponseNo(noteReceivableInfo.getEndNo()));
        noteReceivableInfo.setSubRange(NoteRngNoUtils.getResponseNoRange(noteReceivableInfo.getSubRange()));
    }
}
