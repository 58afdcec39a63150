/*
 * Turns low-code bank responses into note entities. getData first checks the response code and
 * throws on failure, then returns the repeated rows, and fill copies each row into an entity's
 * String fields. parseDetail and parseSide build one new entity per row. parseInfo instead merges
 * rows into the details already held by the request body and returns that same body. Payable and
 * receivable parsing are delegated whole to other utilities.
 */
package kd.ebg.note.business.ParserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 低代码框架的解析入口：应付、应收交给 ParserPayableUtil / ParserReceiableUtil，
 * 票据查询、背面信息、贴现试算的结果在此解析（响应的重复节点按低代码取值参数对到实体字段）
 */
public class ParseNoteUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseNoteUtil.class);

    /**
     * Pure delegation; the returned list comes from ParserPayableUtil.
     */
    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        return ParserPayableUtil.parsePayable(payableInfos, rspStr);
    }

    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        return ParserReceiableUtil.parseReceivable(receivableInfos, rspStr);
    }

    /**
     * An empty repeater yields an empty list; only a failing response code throws.
     */
    public static List<Detail> parseDetail(BankNoteDetailRequest request, String rspStr) throws Exception {
        List<Detail> list = new ArrayList<>(16);
        for (Map<String, Object> each : getData(rspStr)) {
            Detail detail = new Detail();
            fill(detail, each);
            list.add(detail);
        }
        logger.info("低代码框架解析票据信息" + list.size() + "条");
        return list;
    }

    /**
     * detail is read only for its note number in the log line, so it must not be null.
     */
    public static List<NoteSidesInfo> parseSide(Detail detail, String rspStr) throws Exception {
        List<NoteSidesInfo> list = new ArrayList<>(16);
        for (Map<String, Object> each : getData(rspStr)) {
            NoteSidesInfo sidesInfo = new NoteSidesInfo();
            fill(sidesInfo, each);
            list.add(sidesInfo);
        }
        logger.info("低代码框架解析票据" + detail.getNoteNo() + "背面信息" + list.size() + "条");
        return list;
    }

    /**
     * 贴现试算：每条结果按票号对到请求中的票据，没有票号时按顺序对应
     */
    public static BankNoteInfoBody parseInfo(BankNoteInfoBody body, String rspStr) throws Exception {
        // The details are updated in place and the same body object is returned.
        List<NoteInfoDetail> details = body.getDetails();
        List<Map<String, Object>> data = getData(rspStr);
        for (int i = 0; i < data.size(); i++) {
            // A throwaway entity, filled only to read the row's note number for matching.
            NoteInfoDetail result = new NoteInfoDetail();
            fill(result, data.get(i));
            // Example: details [A, B], rows [no number, number A, number X]: row 0 goes to
            // details[0]=A by position, row 1 to A by number, and row 2 matches nothing and is
            // dropped.
            NoteInfoDetail target = null;
            for (NoteInfoDetail info : details) {
                if (result.getNoteNo() != null && result.getNoteNo().equals(info.getNoteNo())) {
                    target = info;
                    break;
                }
            }
            // Position is used only for rows without a note number and only while i is inside the
            // details list; a numbered row that matches nothing is never assigned by position.
            if (target == null && result.getNoteNo() == null && i < details.size()) {
                target = details.get(i);
            }
            if (target != null) {
                // fill writes only non-null row values, so fields the row lacks keep their request
                // values.
                fill(target, data.get(i));
            }
        }
        return body;
    }

    /**
     * 检查交互响应码，交易失败或异常时报错，否则取响应的重复节点数据
     */
    private static List<Map<String, Object>> getData(String rspStr) throws Exception {
        // Runs on every parse call, so each response is checked before any row is read.
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg() + "," + outResult);
        // Only the results FAIL and ERROR stop parsing; any other result, including null, goes on
        // to read the repeater data.
        if ("FAIL".equals(outResult) || "ERROR".equals(outResult)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行查询失败，返回状态码：%1$s %2$s。", "ParseNoteUtil_0",
                    "ebg-note-business", new Object[0]), responseCode.getCode(), responseCode.getMsg()));
        }
        return ParseUtil.getRepeaterData(rspStr);
    }

    /**
     * 把一条响应数据写进实体的字符串字段：低代码取值参数有该字段名时按其映射的响应字段取值，否则取同名字段
     */
    private static void fill(Object target, Map<String, Object> each) throws IllegalAccessException {
        // needParam maps an entity field name to a response key; with no map or no entry, the
        // field name itself is the key. Example: if it maps noteNo to X, noteNo gets
        // each.get("X").
        Map<String, String> needParam = CodeLessUtil.getNeedParam();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Only String fields are written; fields of other types are never set by parsing.
                if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                String key = needParam != null && needParam.get(field.getName()) != null ? needParam.get(field.getName()) : field.getName();
                Object value = each.get(key);
                if (value != null) {
                    field.setAccessible(true);
                    // String.valueOf turns non-text row values into text, e.g. Integer 3 becomes
                    // "3".
                    field.set(target, String.valueOf(value));
                }
            }
        }
    }
}
