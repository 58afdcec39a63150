// Stand-in for the gateway's codeless engine config reader, written from its callers in this project.
// The maps say where the simple message (see CodeLessMessage) keeps each value.
package kd.ebg.egf.common.codeless.PackerUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.codeless.CodeLessMessage;

public class CodeLessUtil {

    // draft fields that a bank answer gives back (single answer: in Body, batch answer: in each Record)
    private static final String[] RETURNED_FIELDS = {"bankRefKey", "bankRefDate", "billNo", "startNo", "endNo",
            "subRange", "noteStatus", "cirStatus", "rspserialno"};

    /** Exchange code and message of an answer: Head/code, Head/msg. */
    public static ResponseCode getResponseCodeNode(String rspStr) {
        Map<String, Object> root = CodeLessMessage.read(rspStr);
        ResponseCode responseCode = new ResponseCode();
        responseCode.setCode(CodeLessMessage.text(root, CodeLessMessage.HEAD + "/code"));
        responseCode.setMsg(CodeLessMessage.text(root, CodeLessMessage.HEAD + "/msg"));
        return responseCode;
    }

    /** Field names inside a Record: result code and message, and the returned draft fields. */
    public static Map<String, String> getNeedParam() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("inner_code", "code");
        map.put("inner_msg", "msg");
        for (String field : RETURNED_FIELDS) {
            map.put(field, field);
        }
        return map;
    }

    /** Draft field -> Record field that must be equal to match a Record with a draft. */
    public static Map<String, String> getMatchParam() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("bankDetailSeqId", "bankDetailSeqId");
        return map;
    }

    /** Draft field -> path of its value in a single answer. */
    public static Map<String, String> getNeedParamPath() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String field : RETURNED_FIELDS) {
            map.put(field, CodeLessMessage.BODY + "/" + field);
        }
        return map;
    }
}
