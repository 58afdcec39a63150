/*
 * Turns a bank response string for a batch of payable notes into payment states on the
 * NotePayableInfo objects the caller passes in, updating that same list in place and returning it.
 * parsePayable reads the common response code and maps it to a status word with
 * ParseUtil.getResult. For MIDDLE it hands off to getInnerResult, which picks dealBatch (match
 * each repeated record to one note) or dealSingle (apply one inner code to all notes).
 * parsePayableOnlyOutCode follows the same outer branches but stores MIDDLE as a state instead of
 * reading inner codes. The two reloadData overloads copy extra fields onto a note, either by path
 * from the raw response or by key from one matched record.
 */
package kd.ebg.note.business.ParserUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParserToMapUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Every method is static and the only field is the logger, so calls share nothing but the lists
 * and objects passed in.
 */
public class ParserPayableUtil {
private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseUtil.class);


    /**
     * 低代码框架解析数据
     * @param payableInfos 数据实体
     * @param rspStr   返回数据
     * @throws Exception
     */
    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> payableInfos,String rspStr) throws Exception{
        // Each branch below sets a state on every element of payableInfos and returns the same
        // list, with three exceptions: ERROR sets UNKNOWN and then throws, an unrecognised status
        // word throws without setting anything, and MIDDLE delegates to inner parsing.
        logger.info("低代码框架开始进行数据解析：");
        //公共解析节点
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        // The outer code and message logged here are also the values used in every outer branch's
        // state message, so the stored text carries the bank's top-level code.
        logger.info("低代码框架交互响应码解析完毕，"+responseCode.getCode()+","+responseCode.getMsg());
        //获取处理状态外层
        String outResult = ParseUtil.getResult(responseCode,null,null,"NOTE");
        // An empty or null status word is handled like UNKNOWN and no exception is thrown, so the
        // payment stays open rather than failed.
        if (StringUtils.isEmpty(outResult)){
            logger.info("外层响应处理结果为空，置为交易结果未知");
            // The third argument is the localized sentence with the outer code put in place of %s,
            // e.g. code 0000 gives the unconfirmed text ending in 0000; the fourth is the bank's
            // own message.
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.UNKNOWN,String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        // SUCCESS, FAIL and UNKNOWN map one-to-one onto PaymentState and need nothing from the
        // response body beyond the outer code.
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUCCESS, String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s。", "ParserPayableUtil_10", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL, String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s。", "ParserPayableUtil_11", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserPayableUtil_8", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        // SUBMITED is the only outer branch that copies extra fields from the raw response, and it
        // does so for every note before the state is set; each note reads the same paths in the
        // same string, so every note in the batch receives the same values.
        if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            for (NotePayableInfo notePayableInfo : payableInfos) {
                reloadData(notePayableInfo,rspStr);
            }
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUBMITED, String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s。", "ParserPayableUtil_12", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        // The notes are marked UNKNOWN before the exception is thrown, so a caller that catches it
        // still finds the list updated; the message carries the outer code, message and status
        // word.
        if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserPayableUtil_8", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(),responseCode.getMsg(),outResult));
        }
        // Here the outer code does not settle the result; the inner codes decide it, and the
        // states set there use the inner code rather than this outer code as their third argument.
        if ("MIDDLE".equals(outResult)) {
            //进行二层解析
            return getInnerResult(payableInfos,rspStr);
        }
        // Any other status word throws without touching the notes, so their previous states
        // remain; the message joins the status word, outer code and message.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s。", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult+responseCode.getCode()+","+responseCode.getMsg()));
    }

    /**
     * 低代码框架解析数据（仅外层响应码）
     * @param payableInfos 数据实体
     * @param rspStr   返回数据
     * @throws Exception
     */
    public static List<NotePayableInfo> parsePayableOnlyOutCode(List<NotePayableInfo> payableInfos,String rspStr) throws Exception{
        // Same outer decision table as parsePayable, for callers that do not want inner codes
        // read; the differences are the MIDDLE branch and the fallback message, which carries only
        // the status word.
        logger.info("低代码框架开始进行数据解析：");
        //公共解析节点
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，"+responseCode.getCode()+","+responseCode.getMsg());
        //获取处理状态外层
        String outResult = ParseUtil.getResult(responseCode,null,null,"NOTE");
        if (StringUtils.isEmpty(outResult)){
            logger.info("外层响应处理结果为空，置为交易结果未知");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.UNKNOWN,String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserPayableUtil_8", "ebg-note-business", new Object[0]), responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUCCESS, String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s。", "ParserPayableUtil_10", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL, String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s。", "ParserPayableUtil_11", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserPayableUtil_8", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        // As in parsePayable, only this branch reloads fields from the response, before the state
        // is set.
        if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            for (NotePayableInfo notePayableInfo : payableInfos) {
                reloadData(notePayableInfo,rspStr);
            }
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.SUBMITED, String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s。", "ParserPayableUtil_12", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserPayableUtil_8", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(),responseCode.getMsg(),outResult));
        }
        // MIDDLE is stored as PaymentState.MIDDLE with the processing text, and no inner parsing
        // or field reload takes place.
        if ("MIDDLE".equals(outResult)) {
            logger.info("低代码平台处理中间状态");
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.MIDDLE, String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s。", "ParserPayableUtil_12", "ebg-note-business", new Object[0]),responseCode.getCode()),responseCode.getMsg());
            return payableInfos;
        }
        // Reached only for a status word none of the branches above recognise; the notes are left
        // unchanged.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s。", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult));
    }

    /**
     * 二层（内层）解析
     * @param payableInfos
     * @param rspStr
     * @throws Exception
     */
    private static List<NotePayableInfo> getInnerResult(List<NotePayableInfo> payableInfos,String rspStr) throws Exception {
        //check是批量解析还是逐笔解析
        if (payableInfos.get(0).getBankBatchCount() != 1 && ParseUtil.isBatchParser()) {
            // Per-record matching is chosen only when the first note's bank batch count is not 1
            // and ParseUtil.isBatchParser() is true; e.g. a count of 3 with batch parsing on goes
            // to dealBatch, while a count of 1, or batch parsing off, goes to dealSingle. The list
            // must be non-empty because get(0) is read.
            logger.info("逐笔处理交易结果");
            return dealBatch(payableInfos,rspStr);
        }else{
            logger.info("批次处理交易结果");
            return dealSingle(payableInfos,rspStr);
        }
    }

    /**
     * 批量处理
     * @param payableInfos
     * @param rspStr
     */
    private static List<NotePayableInfo> dealBatch(List<NotePayableInfo> payableInfos,String rspStr) throws Exception {
        // eachData is the list of repeated records in the response, map turns logical names such
        // as inner_code and inner_msg into record keys, and mapMatch holds the correspondence
        // judgeMatch uses to pair a record with a note.
        logger.info("低代码平台批量解析开始");
        //适用多笔
        //获取响应数据
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        //获取低代码平台对应的取值参数
        Map<String, String> map = CodeLessUtil.getNeedParam();
        //获取对应关系
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();
        //开始循环处理
        for (NotePayableInfo notePayableInfo:payableInfos) {
            // Reset for each note; it records whether any record matched, so notes the bank left
            // out can be flagged after the scan.
            Boolean isMatch = false;
            //获取业务对象中属性
            Field[] fields = notePayableInfo.getClass().getDeclaredFields();
            // getDeclaredFields returns only fields declared by the note's own class, not
            // inherited ones; they are turned into a string map, with the yyyyMMdd pattern passed
            // in, so judgeMatch can compare them with a record's values.
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", notePayableInfo);
            // Records are scanned in order and the first match wins; later matching records for
            // the same note are ignored, and since matched records are not removed, one record can
            // match several notes.
            for (Map<String, Object> each : eachData) {
                //做匹配
                if (ParseUtil.judgeMatch(mapMatch,each,result)){
                    //符合匹配条件获取内部响应码
                    String inner_code = (String) each.get(map.get("inner_code"));
                    //可能拆分多段返回，合成一个响应码
                    String inner_code2 = (String) each.get(map.get("inner_code2"));
                    //获取内层处理结果
                    String inner_code3 = (String) each.get(map.get("inner_code3"));
                    //获取内层响应msg
                    String msg = (String) each.get(map.get("inner_msg"));
                    // The code is the concatenation of inner_code and inner_code2 when the second
                    // part is present, e.g. parts E1 and 002 give E1002; when inner_code2 is null
                    // the first part is used alone.
                    ResponseCode responseCode = new ResponseCode();
                    if (inner_code2 != null) {
                        responseCode.setCode(inner_code + inner_code2);
                    }else{
                        responseCode.setCode(inner_code);
                    }
                    // The status word is computed from the inner code parts plus inner_code3; if
                    // dealSingleResult then throws for ERROR or an unknown status, the whole loop
                    // stops and later notes keep their earlier states.
                    responseCode.setMsg(msg);
                    //获取处理状态内层
                    String outResult = ParseUtil.getResult(null,inner_code,inner_code2,"NOTE",inner_code3);
                    //处理单条响应结果
                    dealSingleResult(notePayableInfo,outResult,responseCode);
                    //更新额外字段值
                    reloadData(notePayableInfo,each,map);
                    //设置匹配结果标识
                    isMatch = true;
                    // Stops the scan after the first match, so dealSingleResult and the
                    // record-based reloadData run at most once per note.
                    break;
                }
            }
            // A note that matched no record gets UNKNOWN with an empty code and a message naming
            // its bill number, so an omitted note stays open instead of failing.
            if (!isMatch){
                //说明银行批次后的某笔并未响应任何结果
                EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.UNKNOWN,"",String.format(ResManager.loadKDString("银行未返回票号为%s的交易信息", "ParserPayableUtil_15", "ebg-note-business", new Object[0]),notePayableInfo.getBillNo()));
            }
        }
        // The caller's list is returned, with each note's state set from its own record or marked
        // unmatched.
        return payableInfos;
    }

    /**
     * 单笔处理响应结果
     * @param notePayableInfo
     * @param outResult
     * @param responseCode
     */
    private static void dealSingleResult(NotePayableInfo notePayableInfo,String outResult,ResponseCode responseCode) throws Exception {
        // Per-note counterpart of the outer decision: it stores the inner code and message
        // directly rather than a formatted sentence, and it also accepts REFUSE. An empty status
        // word sets UNKNOWN and returns early.
        if (StringUtils.isEmpty(outResult)){
            logger.info("内层响应处理结果为空，置为交易结果未知"+notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.UNKNOWN,responseCode.getCode(),responseCode.getMsg());
            return ;
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功,"+notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.SUCCESS,responseCode.getCode(),responseCode.getMsg());
        }
        else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败,"+notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.FAIL,responseCode.getCode(),responseCode.getMsg());
        }
        else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知,"+notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.UNKNOWN,responseCode.getCode(),responseCode.getMsg());
        }
        else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中,"+notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.SUBMITED,responseCode.getCode(),responseCode.getMsg());
        }
        else if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常,"+notePayableInfo.getBankDetailSeqId());
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.UNKNOWN,responseCode.getCode(),responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(),responseCode.getMsg(),outResult));
        }
        else if ("REFUSE".equals(outResult)) {
            // A refusal is recorded as FAIL plus isRefuse "1", so code that must tell a refused
            // note from an ordinary failure has to read that flag.
            logger.info("内层响应处理结果为拒绝签收");
            EBGNotePayableUtils.setPaymentState(notePayableInfo,PaymentState.FAIL,responseCode.getCode(),responseCode.getMsg());
            notePayableInfo.setIsRefuse("1");
        }
        else{
            // An unrecognised inner status is logged at error level with the note's bank detail id
            // before the exception; the note's state is not changed.
            logger.error("应付票据错误的交易状态：" + outResult+","+notePayableInfo.getBankDetailSeqId());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s。", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult));
        }
    }

    /**
     * 按批次整体响应结果处理
     * @param payableInfos
     * @param rspStr
     * @throws Exception
     */
    private static List<NotePayableInfo> dealSingle(List<NotePayableInfo> payableInfos,String rspStr) throws Exception{
        // The whole batch shares one inner code: getInnerCode reads it from the response and its
        // getResult() holds the status word, so no separate ParseUtil.getResult call is made here.
        ResponseCode responseCode = ParseUtil.getInnerCode(rspStr, "NOTE");
        //获取交易状态
        String outResult = responseCode.getResult();
        // This early return happens before reloadData, so an empty status copies no extra fields
        // onto the notes.
        if (StringUtils.isEmpty(outResult)){
            logger.info("内层响应处理结果为空，置为交易结果未知");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.UNKNOWN,responseCode.getCode(),responseCode.getMsg());
            return payableInfos;
        }
        //重新设值
        for (NotePayableInfo notePayableInfo:payableInfos) {
            // Fields are reloaded for every note before any status branch, including ERROR and
            // unrecognised statuses that then throw, so those notes keep the copied values.
            reloadData(notePayableInfo,rspStr);
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.SUCCESS,responseCode.getCode(),responseCode.getMsg());
            return payableInfos;
        }
        else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.FAIL,responseCode.getCode(),responseCode.getMsg());
            return payableInfos;
        }
        else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.UNKNOWN,responseCode.getCode(),responseCode.getMsg());
            return payableInfos;
        }
        else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.SUBMITED,responseCode.getCode(),responseCode.getMsg());
            return payableInfos;
        }
        else if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常");
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.UNKNOWN,responseCode.getCode(),responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserPayableUtil_13", "ebg-note-business", new Object[0]), responseCode.getCode(),responseCode.getMsg(),outResult));
        }
        else if ("REFUSE".equals(outResult)) {
            logger.info("内层响应处理结果为拒绝签收");
            // Every note in the batch is refused together: all get FAIL and then isRefuse "1" in
            // the loop below.
            EBGNotePayableUtils.setPaymentState(payableInfos,PaymentState.FAIL,responseCode.getCode(),responseCode.getMsg());
            for (NotePayableInfo notePayableInfo:payableInfos) {
                notePayableInfo.setIsRefuse("1");
            }
            return payableInfos;
        }
        else{
            // Unlike the ERROR branch, the notes' states are not changed before this exception.
            logger.error("应付票据错误的交易状态：" + outResult);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s。", "ParserPayableUtil_14", "ebg-note-business", new Object[0]), outResult));
        }
    }

    /**
     * 二次处理更新参数：
     * @param payableInfos  实体
     * @param rspStr   银行返回原文
     */
    private static NotePayableInfo reloadData(NotePayableInfo payableInfos,String rspStr){
        // needParam maps a field name to a path in the raw response; for each recognised key the
        // value is read with ParseUtil.getValue and passed to the matching setter, and
        // unrecognised keys are skipped, so only configured fields are written.
        Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
        Set<String> set = needParam.keySet();
        set.stream().forEach(obj ->{
            if ("bankRefDate".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("bankRefDate"));
                payableInfos.setBankRefDate(value);
            }
            else if ("bankRefKey".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("bankRefKey"));
                payableInfos.setBankRefKey(value);
            }
            else if ("billNo".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("billNo"));
                payableInfos.setBillNo(value);
            }
            else if ("startNo".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("startNo"));
                payableInfos.setStartNo(value);
            }
            else if ("endNo".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("endNo"));
                payableInfos.setEndNo(value);
            }
            else if ("cirStatus".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("cirStatus"));
                payableInfos.setCirStatus(value);
            }
            else if ("noteStatus".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("noteStatus"));
                payableInfos.setNoteStatus(value);
            }
            else if ("rqstSerialNo".equalsIgnoreCase(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("rqstserialno"));
                payableInfos.setRqstserialno(value);
            }
            else if ("rspSerialNo".equalsIgnoreCase(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("rspserialno"));
                payableInfos.setRspserialno(value);
            }
            else if ("reserved1".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("reserved1"));
                payableInfos.setReserved1(value);
            }
            else if ("reserved2".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("reserved2"));
                payableInfos.setReserved2(value);
            }
            else if ("reserved3".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("reserved3"));
                payableInfos.setReserved3(value);
            }else if ("subRange".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("subRange"));
                payableInfos.setSubRange(value);
            }
            else if ("transferFlag".equals(obj)){
                String value = ParseUtil.getValue(rspStr,needParam.get("transferFlag"));
                payableInfos.setTransferFlag(value);
            }
        });
        // Returns the same object it was given; the callers in this class ignore the return value.
        return payableInfos;
    }

    /**
     * 二次处理更新参数：
     * @param payableInfos
     * @param eachData
     * @param reflect
     */
    private static NotePayableInfo reloadData(NotePayableInfo payableInfos,Map eachData,Map reflect){
        // Same field list as the path-based overload, but reflect maps field names to keys of one
        // repeated record, so values come from the record matched to this note, not the whole
        // response. dealBatch passes getNeedParam here, so its inner_code and inner_msg entries
        // fall through unmatched. Each value is cast to String, which throws ClassCastException if
        // a record holds another type.
        Set<String> set = reflect.keySet();
        set.stream().forEach(obj ->{
            if ("bankRefDate".equals(obj)){
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                payableInfos.setBankRefDate(value);
            }
            else if ("bankRefKey".equals(obj)){
                String value = (String) eachData.get(reflect.get("bankRefKey"));
                payableInfos.setBankRefKey(value);
            }
            else if ("billNo".equals(obj)){
                String value = (String) eachData.get(reflect.get("billNo"));
                payableInfos.setBillNo(value);
            }
            else if ("startNo".equals(obj)){
                String value = (String) eachData.get(reflect.get("startNo"));
                payableInfos.setStartNo(value);
            }
            else if ("endNo".equals(obj)){
                String value = (String) eachData.get(reflect.get("endNo"));
                payableInfos.setEndNo(value);
            }
            else if ("cirStatus".equals(obj)){
                String value = (String) eachData.get(reflect.get("cirStatus"));
                payableInfos.setCirStatus(value);
            }
            else if ("noteStatus".equals(obj)){
                String value = (String) eachData.get(reflect.get("noteStatus"));
                payableInfos.setNoteStatus(value);
            }
            else if ("rqstSerialNo".equalsIgnoreCase(obj)){
                String value = (String) eachData.get(reflect.get("rqstserialno"));
                payableInfos.setRqstserialno(value);
            }
            else if ("rspSerialNo".equalsIgnoreCase(obj)){
                String value = (String) eachData.get(reflect.get("rspserialno"));
                payableInfos.setRspserialno(value);
            }
            else if ("reserved1".equals(obj)){
                String value = (String) eachData.get(reflect.get("reserved1"));
                payableInfos.setReserved1(value);
            }
            else if ("reserved2".equals(obj)){
                String value = (String) eachData.get(reflect.get("reserved2"));
                payableInfos.setReserved2(value);
            }
            else if ("reserved3".equals(obj)){
                String value = (String) eachData.get(reflect.get("reserved3"));
                payableInfos.setReserved3(value);
            }else if ("subRange".equals(obj)){
                String value = (String) eachData.get(reflect.get("subRange"));
                payableInfos.setSubRange(value);
            }
            else if ("transferFlag".equals(obj)){
                String value = (String) eachData.get(reflect.get("transferFlag"));
                payableInfos.setTransferFlag(value);
            }
        });
        return payableInfos;
    }
}
