/*
 * Turns a bank response string for note-receivable transactions into a payment state on each
 * NoteReceivableInfo in the given list, using a configuration-driven parser. Both public entry
 * points first read the response-code node and map it to an outer result word: SUCCESS, FAIL,
 * UNKNOWN, SUBMITED and empty each set one state on the whole list, and ERROR sets UNKNOWN and
 * then throws. On MIDDLE, parseReceivable reads the inner result, either matching per-detail rows
 * (dealBatch, with dealSingleResult per item) or using one inner code for the whole list
 * (dealSingle), while parseReceiableOnlyOutCode stops and marks the list MIDDLE. The two
 * reloadData overloads copy bank-returned fields back onto items, one from the raw response by
 * configured paths and one from a parsed detail row. The list passed in is changed in place and
 * returned.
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
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * @Description: 低代码解析交易应收票据是否成功
 */
public class ParserReceiableUtil {

    /**
     * Static and shared by every method in this class; it is obtained with ParseUtil.class as its
     * key rather than this class.
     */
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(ParseUtil.class);

    /**
     * 解析应收的批量结果,单次报文
     *
     * @param receivableInfos
     * @param rspStr
     */
    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // The outer result decides whether the inner layer is read at all: only MIDDLE goes on to
        // getInnerResult, and every other word is settled here.
        logger.info("低代码框架开始进行数据解析：");
        //获得响应码节点
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        // responseCode is dereferenced here, so getResponseCodeNode must return a node. Its code
        // and msg are reused in every state message below.
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        //获得外层交易处理状态
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");
        //处理外层交易终态
        if (StringUtils.isEmpty(outResult)) {
            // An empty outer result is not treated as an error: every item is set to UNKNOWN with
            // the outer code in the message, and the list is returned normally.
            logger.info("外层响应处理结果为空，置为交易结果未知");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserReceiableUtil_9", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            //状态置为成功
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS, String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s。", "ParserReceiableUtil_11", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            //状态置为失败
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s。", "ParserReceiableUtil_12", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserReceiableUtil_9", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("SUBMITED".equals(outResult)) {
            // SUBMITED is the only outer state in this method that copies bank fields back before
            // setting the state.
            logger.info("外层响应处理结果为交易处理中");
            //重新对参数赋值
            for (NoteReceivableInfo receivableInfo : receivableInfos) {
                // Each item is reloaded from the same whole response, so every item in the list
                // receives the same copied values.
                reloadData(receivableInfo, rspStr);
            }
            //银行交易处理中+返回码
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s。", "ParserReceiableUtil_13", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("ERROR".equals(outResult)) {
            // The state is written before the throw, so the items already show UNKNOWN when the
            // exception reaches the caller.
            logger.info("外层响应处理结果为异常");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserReceiableUtil_9", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            // The message carries the outer code, the outer msg and the result word, in that
            // order.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserReceiableUtil_14", "ebg-note-business"), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else if ("MIDDLE".equals(outResult)) {
            //获得内层交易处理结果
            return getInnerResult(receivableInfos, rspStr);
        } else {
            // Any result word outside the listed ones ends up here, including REFUSE, which only
            // the inner handlers accept. It is logged and rejected with an exception, and no state
            // is set on the items on this path.
            logger.error("应收票据错误的交易状态：" + outResult);
            // The result word, code and msg are joined with no separator before the code. For
            // example, result X, code 100 and msg ok give X100,ok in the message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应收票据错误的交易状态：%s。", "ParserReceiableUtil_15", "ebg-note-business"), outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }

    /**
     * 解析票据的应收结果，单次报文，只存在外层状态码
     *
     * @param receivableInfos
     * @param rspStr
     * @return
     */
    public static List<NoteReceivableInfo> parseReceiableOnlyOutCode(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // Uses the same outer mapping as parseReceivable, for responses with no inner status
        // layer. The branches differ only for MIDDLE and in the text of the unrecognised-result
        // message.
        logger.info("低代码框架开始进行数据解析：");
        //获得响应码节点
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        // As in parseReceivable, the response-code node must be non-null, and its code and msg
        // feed every message below.
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        //获得外层交易处理状态
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");
        //处理外层交易终态
        if (StringUtils.isEmpty(outResult)) {
            // Empty is handled like UNKNOWN, and the list returns without an exception.
            logger.info("外层响应处理结果为空，置为交易结果未知");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserReceiableUtil_9", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            //状态置为成功
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS, String.format(ResManager.loadKDString("银行交易成功，返回状态码：%s。", "ParserReceiableUtil_11", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            //状态置为失败
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, String.format(ResManager.loadKDString("银行交易失败，返回状态码：%s。", "ParserReceiableUtil_12", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserReceiableUtil_9", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            //重新对参数赋值
            for (NoteReceivableInfo receivableInfo : receivableInfos) {
                // Every item is reloaded from the same whole response before being marked
                // SUBMITED, matching the other entry point.
                reloadData(receivableInfo, rspStr);
            }
            //银行交易处理中+返回码
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s。", "ParserReceiableUtil_13", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("银行交易未确认，返回状态码：%s。", "ParserReceiableUtil_9", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            // Items are marked UNKNOWN first, then the exception is thrown.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserReceiableUtil_14", "ebg-note-business"), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else if ("MIDDLE".equals(outResult)) {
            // Here MIDDLE is a final answer for this call: the list gets PaymentState.MIDDLE with
            // the in-process message text, and no inner code is read.
            logger.info("低代码平台处理中间状态");
            // The message reuses the ParserReceiableUtil_13 in-process text, so MIDDLE and
            // SUBMITED items carry the same description and differ only in their state.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.MIDDLE, String.format(ResManager.loadKDString("银行交易处理中，返回状态码：%s。", "ParserReceiableUtil_13", "ebg-note-business"), responseCode.getCode()), responseCode.getMsg());
            return receivableInfos;
        } else {
            // Unrecognised words throw without changing any item's state.
            logger.error("应收票据错误的交易状态：" + outResult);
            // Only the result word is put into this message; the code and msg are left out.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应收票据错误的交易状态：%s。", "ParserReceiableUtil_15", "ebg-note-business"), outResult));
        }
    }

    /**
     * 获得内层交易处理结果
     *
     * @param receivableInfos
     * @param rspStr
     * @return
     */
    private static List<NoteReceivableInfo> getInnerResult(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // 银行返回多条数据
        if (receivableInfos.get(0).getBankBatchCount() != 1 && ParseUtil.isBatchParser()) {
            // The batch path is taken only when the first item's bank batch count is not 1 and
            // ParseUtil.isBatchParser() is true. The first item stands for the whole list, so the
            // list must not be empty, or get(0) throws IndexOutOfBoundsException.
            logger.info("明细处理交易结果");
            return dealBatch(receivableInfos, rspStr);
        } else {
            // Otherwise one inner code decides the state of every item. This happens, for example,
            // with a batch count of 1, or a count of 3 with batch parsing switched off.
            logger.info("批次处理交易结果");
            // 银行返回一条数据
            return dealSingle(receivableInfos, rspStr);
        }
    }

    /**
     * 明细批量返回 ，低代码平台批量处理
     *
     * @param receivableInfos
     * @param rspStr
     */
    private static List<NoteReceivableInfo> dealBatch(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        // Each item is paired with at most one detail row of the response. Matched items get their
        // own state and fields, and items without a match are set to UNKNOWN.
        logger.info("低代码平台批量解析开始");
        //1.解析每一个明细参数，用来放入每一条Map
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);

        //当前需要的配置是否匹配的标识
        Boolean isMatch;
        // map names the row keys where the inner codes, the inner message and the reloadable
        // fields are found. It is also passed to reloadData as that overload's key mapping.
        Map<String, String> map = CodeLessUtil.getNeedParam();
        // mapMatch is the match configuration that judgeMatch uses to decide whether a row belongs
        // to an item.
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            // Reset for each item, so a match for an earlier item cannot hide a miss for this one.
            isMatch = false;
            // The item's declared fields, read by reflection, are passed with the yyyyMMdd pattern
            // to getCommonMap, which builds the item-side values to compare against each row.
            Field[] fields = noteReceivableInfo.getClass().getDeclaredFields();

            //处理明细返回一条数据匹配多条的情况
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", noteReceivableInfo);
            //匹配
            for (Map<String, Object> each : eachData) {
                // Rows are not removed after a match, so one row may pair with several items. For
                // a given item, the first matching row wins because of the break below.
                if (!ParseUtil.judgeMatch(mapMatch, each, result)) {
                    continue;
                }
                //写平台处理明细的处理状态码
                String inner_code = (String) each.get(map.get("inner_code"));
                //银行处理明细处理状态码
                String inner_code2 = (String) each.get(map.get("inner_code2"));
                // All row values here are cast to String, so these columns must hold strings or be
                // absent. inner_code3 is only passed to getResult and is not part of the composed
                // code.
                String inner_code3 = (String) each.get(map.get("inner_code3"));
                String msg = (String) each.get(map.get("inner_msg"));
                // A fresh ResponseCode per row keeps each item's message separate from the outer
                // one.
                ResponseCode responseCode = new ResponseCode();
                // When the second code exists the two codes are concatenated. For example,
                // inner_code 0 and inner_code2 E01 give 0E01; with inner_code2 null, the code is
                // inner_code alone.
                responseCode.setCode(inner_code2 == null ? inner_code : inner_code + inner_code2);
                // The row's message travels with the composed code into the item's state.
                responseCode.setMsg(msg);
                //写平台返回内层状态
                String outResult = ParseUtil.getResult(null, inner_code, inner_code2, "NOTE", inner_code3);

                // dealSingleResult may throw on ERROR or an unknown word, which aborts the whole
                // loop. In that case this item's fields are not reloaded, and later items keep
                // whatever state they already had.
                dealSingleResult(noteReceivableInfo, outResult, responseCode);

                // Fields are copied from the matched row only after the state has been set, using
                // the same key map that supplied the codes.
                reloadData(noteReceivableInfo, each, map);
                // Marks the item as matched, which skips the UNKNOWN fallback below.
                isMatch = true;
                // Stops at the first matching row, so later rows are never considered for this
                // item.
                break;
            }
            if (!isMatch) {
                // A missing row gives UNKNOWN with an empty code and a message naming the item's
                // bill number, as it stood before any reload.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, "", String.format(ResManager.loadKDString("银行未返回票号为%s的交易信息", "ParserReceiableUtil_17", "ebg-note-business"), noteReceivableInfo.getBillNo()));
            }
        }
        // Returns the caller's list with each item updated in place.
        return receivableInfos;
    }

    /**
     * Maps one inner result word to one item's state, using the code and message composed from its
     * row. REFUSE counts as FAIL and also sets the refuse flag to 1; ERROR marks the item UNKNOWN
     * before throwing; any other unlisted word throws without changing the state.
     */
    private static void dealSingleResult(NoteReceivableInfo noteReceivableInfo, String outResult, ResponseCode responseCode) throws Exception {
        // An empty inner result is not an error; the item becomes UNKNOWN and processing continues
        // with the next item.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知," + noteReceivableInfo.getBankDetailSeqId());
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
        } else if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功," + noteReceivableInfo.getBankDetailSeqId());
            //状态置为成功
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, responseCode.getCode(), responseCode.getMsg());
        } else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败," + noteReceivableInfo.getBankDetailSeqId());
            //状态置为失败
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知," + noteReceivableInfo.getBankDetailSeqId());
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中," + noteReceivableInfo.getBankDetailSeqId());
            //状态置为处理中
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, responseCode.getCode(), responseCode.getMsg());
        } else if ("ERROR".equals(outResult)) {
            // The state is set before the throw so this item shows UNKNOWN even though the batch
            // loop stops.
            logger.info("内层响应处理结果为异常," + noteReceivableInfo.getBankDetailSeqId());
            // 状态置为未知,并且抛出异常
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserReceiableUtil_14", "ebg-note-business"), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else if ("REFUSE".equals(outResult)) {
            logger.info("内层响应处理结果为拒绝签收");
            //状态置为拒绝签收
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
            // After this method returns, the refuse flag is the only thing that tells a refusal
            // apart from an ordinary FAIL.
            noteReceivableInfo.setIsRefuse("1");
        } else {
            logger.error("应付票据错误的交易状态：" + outResult + "," + noteReceivableInfo.getBankDetailSeqId());
            //抛出异常
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s。", "ParserReceiableUtil_16", "ebg-note-business"), outResult));
        }
    }

    /**
     * 可以获得单一批次或者明细批量返回一条数据的结果
     *
     * @param receivableInfos
     * @param rspStr
     * @return
     */
    private static List<NoteReceivableInfo> dealSingle(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        //获得内层交易处理状态
        ResponseCode responseCode = ParseUtil.getInnerCode(rspStr, "NOTE");
        // The inner result is read once from the whole response and applied to every item in the
        // list.
        String outResult = responseCode.getResult();
        //处理内层交易终态
        if (StringUtils.isEmpty(outResult)) {
            // An empty inner result returns before any reloadData call, so the items keep their
            // previous field values.
            logger.info("内层响应处理结果为空，置为交易结果未知");
            //状态置为未知
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            // The list is returned without an exception, as in the outer empty case.
            return receivableInfos;
        } else {
            //重新对参数赋值
            for (NoteReceivableInfo receivableInfo : receivableInfos) {
                // Fields are reloaded for every non-empty result word, including ERROR and
                // unrecognised words that throw afterwards.
                reloadData(receivableInfo, rspStr);
            }
            if ("SUCCESS".equals(outResult)) {
                logger.info("内层响应处理结果为交易成功");
                //状态置为成功
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUCCESS, responseCode.getCode(), responseCode.getMsg());
                return receivableInfos;
            } else if ("FAIL".equals(outResult)) {
                logger.info("内层响应处理结果为交易失败");
                //状态置为失败
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
                return receivableInfos;
            } else if ("UNKNOWN".equals(outResult)) {
                logger.info("内层响应处理结果为交易未知");
                //状态置为未知
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
                return receivableInfos;
            } else if ("SUBMITED".equals(outResult)) {
                logger.info("内层响应处理结果为交易处理中");
                //状态置为处理中
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, responseCode.getCode(), responseCode.getMsg());
                return receivableInfos;
            } else if ("ERROR".equals(outResult)) {
                // Items are marked UNKNOWN and already hold the reloaded fields when the exception
                // leaves this method.
                logger.info("内层响应处理结果为异常");
                // 状态置为未知,并且抛出异常
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserReceiableUtil_14", "ebg-note-business"), responseCode.getCode(), responseCode.getMsg(), outResult));
            } else if ("REFUSE".equals(outResult)) {
                logger.info("内层响应处理结果为拒绝签收");
                //状态置为拒绝签收
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
                // setPaymentState has already set FAIL on all items; this loop then flags each one
                // as refused.
                for (NoteReceivableInfo info : receivableInfos) {
                    info.setIsRefuse("1");
                }
                return receivableInfos;
            } else {
                // An unrecognised word throws after reloadData has run but without setting any
                // state.
                logger.error("应收票据错误的交易状态：" + outResult);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应收票据错误的交易状态：%s。", "ParserReceiableUtil_15", "ebg-note-business"), outResult));
            }
        }
    }

    /**
     * Copies bank-returned values onto one item by reading each configured path from the raw
     * response. Only keys present in the configured map are touched, and keys not named in the
     * branches are ignored.
     */
    private static NoteReceivableInfo reloadData(NoteReceivableInfo receivableInfo, String rspStr) {
        // getNeedParamPath supplies field name to response path. Each branch looks its path up
        // again by name rather than using the loop key.
        Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
        Set<String> keySet = needParam.keySet();
        // The order of the keys does not matter, since each key writes a different field.
        keySet.stream().forEach(key -> {
            if ("bankRefDate".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("bankRefDate"));
                receivableInfo.setBankRefDate(value);
            } else if ("bankRefKey".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("bankRefKey"));
                receivableInfo.setBankRefKey(value);
            } else if ("billNo".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("billNo"));
                receivableInfo.setBillNo(value);
            } else if ("startNo".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("startNo"));
                receivableInfo.setStartNo(value);
            } else if ("endNo".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("endNo"));
                receivableInfo.setEndNo(value);
            } else if ("cirStatus".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("cirStatus"));
                receivableInfo.setCirStatus(value);
            } else if ("noteStatus".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("noteStatus"));
                receivableInfo.setNoteStatus(value);
            } else if ("rqstSerialNo".equalsIgnoreCase(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("rqstserialno"));
                receivableInfo.setRqstserialno(value);
            } else if ("rspSerialNo".equalsIgnoreCase(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("rspserialno"));
                receivableInfo.setRspserialno(value);
            } else if ("reserved1".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("reserved1"));
                receivableInfo.setReserved1(value);
            } else if ("reserved2".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("reserved2"));
                receivableInfo.setReserved2(value);
            } else if ("reserved3".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("reserved3"));
                receivableInfo.setReserved3(value);
            } else if ("subRange".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("subRange"));
                receivableInfo.setSubRange(value);
            } else if ("transferFlag".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("transferFlag"));
                receivableInfo.setTransferFlag(value);
            }
        });
        // Returns the same item it received, already changed in place.
        return receivableInfo;
    }

    //重新赋值明细对象对应的字段
    private static NoteReceivableInfo reloadData(NoteReceivableInfo receivableInfo, Map eachData, Map reflect) {
        // Same field list as the other overload, but values come from one parsed detail row:
        // reflect maps each field name to a row key. Keys of that map such as inner_code match no
        // branch and are skipped.
        Set<String> keySet = reflect.keySet();
        // Iteration order is irrelevant, because each branch sets a separate field.
        keySet.stream().forEach(key -> {
            if ("bankRefDate".equals(key)) {
                // A row without the mapped key yields null, which is passed to the setter as is. A
                // non-String value fails the cast with a ClassCastException.
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                receivableInfo.setBankRefDate(value);
            } else if ("bankRefKey".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefKey"));
                receivableInfo.setBankRefKey(value);
            } else if ("billNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("billNo"));
                receivableInfo.setBillNo(value);
            } else if ("startNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("startNo"));
                receivableInfo.setStartNo(value);
            } else if ("endNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("endNo"));
                receivableInfo.setEndNo(value);
            } else if ("cirStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("cirStatus"));
                receivableInfo.setCirStatus(value);
            } else if ("noteStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("noteStatus"));
                receivableInfo.setNoteStatus(value);
            } else if ("rqstSerialNo".equalsIgnoreCase(key)) {
                String value = (String) eachData.get(reflect.get("rqstserialno"));
                receivableInfo.setRqstserialno(value);
            } else if ("rspSerialNo".equalsIgnoreCase(key)) {
                String value = (String) eachData.get(reflect.get("rspserialno"));
                receivableInfo.setRspserialno(value);
            } else if ("reserved1".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved1"));
                receivableInfo.setReserved1(value);
            } else if ("reserved2".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved2"));
                receivableInfo.setReserved2(value);
            } else if ("reserved3".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved3"));
                receivableInfo.setReserved3(value);
            } else if ("subRange".equals(key)) {
                String value = (String) eachData.get(reflect.get("subRange"));
                receivableInfo.setSubRange(value);
            } else if ("transferFlag".equals(key)) {
                String value = (String) eachData.get(reflect.get("transferFlag"));
                receivableInfo.setTransferFlag(value);
            }
        });
        // Returns the same item, now holding the row's values for every configured field.
        return receivableInfo;
    }
}
