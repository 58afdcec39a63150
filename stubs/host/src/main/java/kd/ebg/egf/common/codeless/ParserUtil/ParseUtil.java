// Stand-in for the gateway's codeless engine parser, written from its callers in this project:
// reads code, message and fields back from the simple message (see CodeLessMessage).
package kd.ebg.egf.common.codeless.ParserUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.egf.common.codeless.CodeLessMessage;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;

public class ParseUtil {

    /** The text at a path such as "Body/billNo", null when absent. */
    public static String getValue(String rspStr, String path) {
        return CodeLessMessage.text(CodeLessMessage.read(rspStr), path);
    }

    /** The Records of the answer's Body, each as field name to text. */
    public static List<Map<String, Object>> getRepeaterData(String rspStr) {
        return CodeLessMessage.records(CodeLessMessage.read(rspStr));
    }

    /**
     * Result of a code. With an exchange code (responseCode given): "0000" is MIDDLE (read the business result inside).
     * Business codes: "0000" SUCCESS, "0001" SUBMITED, "0002" UNKNOWN, "0003" REFUSE, any other FAIL, none "".
     */
    public static String getResult(ResponseCode responseCode, String innerCode, String innerCode2, String type) {
        if (responseCode != null) {
            String code = responseCode.getCode();
            return "0000".equals(code) ? "MIDDLE" : map(code);
        }
        return map(innerCode == null ? null : innerCode + (innerCode2 == null ? "" : innerCode2));
    }

    /** As above; a processing result code (innerCode3), when given, decides instead of the code. */
    public static String getResult(ResponseCode responseCode, String innerCode, String innerCode2, String type, String innerCode3) {
        if (responseCode == null && innerCode3 != null && !innerCode3.isEmpty()) {
            return map(innerCode3);
        }
        return getResult(responseCode, innerCode, innerCode2, type);
    }

    private static String map(String code) {
        if (code == null || code.trim().isEmpty()) {
            return "";
        }
        switch (code.trim()) {
            case "0000":
                return "SUCCESS";
            case "0001":
                return "SUBMITED";
            case "0002":
                return "UNKNOWN";
            case "0003":
                return "REFUSE";
            default:
                return "FAIL";
        }
    }

    /** Business code and message of a single answer: Body/code and Body/msg, else those of its first Record. */
    public static ResponseCode getInnerCode(String rspStr, String type) {
        Map<String, Object> root = CodeLessMessage.read(rspStr);
        String code = CodeLessMessage.text(root, CodeLessMessage.BODY + "/code");
        String msg = CodeLessMessage.text(root, CodeLessMessage.BODY + "/msg");
        if (code == null) {
            List<Map<String, Object>> records = CodeLessMessage.records(root);
            if (!records.isEmpty()) {
                code = (String) records.get(0).get("code");
                msg = (String) records.get(0).get("msg");
            }
        }
        ResponseCode responseCode = new ResponseCode();
        responseCode.setCode(code);
        responseCode.setMsg(msg);
        responseCode.setResult(getResult(null, code, null, type));
        return responseCode;
    }

    /** A batch answer carries one Record per draft. */
    public static boolean isBatchParser() {
        return true;
    }

    /** True when every draft field of mapMatch (draft field -> record field) equals the record's value. */
    public static boolean judgeMatch(Map<String, String> mapMatch, Map<String, Object> each, Map<String, String> result) {
        if (mapMatch == null || mapMatch.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> entry : mapMatch.entrySet()) {
            String draftValue = result.get(entry.getKey());
            Object recordValue = each.get(entry.getValue());
            if (draftValue == null || recordValue == null || !Objects.equals(draftValue, String.valueOf(recordValue))) {
                return false;
            }
        }
        return true;
    }
}
