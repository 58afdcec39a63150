/*
 * Builds the JSON request envelope for bank messages and serializes it with its keys sorted.
 * getHead or getUtilHead builds the head. getrequest wraps head and body as request plus a
 * signature holding a placeholder sigdat. getOrigStr, getFinallyStr and getPlateFromFinallyStr
 * write signature values into that same object and serialize it with serialJsonOrdered. These
 * three change the request passed in rather than a copy, so the last call decides what sigdat
 * holds.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class JsonUtil {

    /**
     * reqid is the current time as a 17-digit yyyyMMddHHmmssSSS string followed by seq, so two
     * calls in the same millisecond differ only by seq. userid comes from the bank parameter
     * lgnnam.
     */
    public static JSONObject getHead(String code, String seq) {

        JSONObject head = new JSONObject();
        head.put("funcode", code);

        String datestr = DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        head.put("reqid", datestr + seq);

        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        head.put("userid", loginName);
        return head;

    }

    /**
     * Same as getHead, but without a reqid.
     */
    public static JSONObject getUtilHead(String code) {
        JSONObject head = new JSONObject();
        head.put("funcode", code);

        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        head.put("userid", loginName);
        return head;
    }

    public static JSONObject getSignature() {
        JSONObject signature = new JSONObject();
        signature.put("sigdat", "__signature_sigdat__");
        signature.put("sigtim", DateUtil.formatDateTime(new Date()));
        return signature;
    }

    /**
     * Nests body and head under request and adds a fresh signature, so each call gets its own
     * sigtim.
     */
    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        JSONObject request = new JSONObject();
        JSONObject object = new JSONObject();
        object.put("body", body);
        object.put("head", head);
        request.put("request", object);
        request.put("signature", getSignature());

        return request;
    }

    public static String getJsonStr(JSONObject request) {

        // Strips every whitespace character, including any inside string values.
        String finalStr = request.toJSONString().replaceAll("\\n", "").replaceAll("\\s","");

        return finalStr;
    }

    public static String getFinallyStr(JSONObject request, String data) {
        JSONObject signature = request.getJSONObject("signature");
        signature.put("sigdat",data);
        return serialJsonOrdered(request);

    }

    /**
     * The temporary key starts with y, so sorting places it after sigdat and sigtim. Renaming it
     * afterwards gives the signature keys in the order sigdat, sigtim, paltsigdat, where plain
     * sorting would put paltsigdat first. The rename is a plain text replace over the whole output
     * string.
     */
    public static String getPlateFromFinallyStr(JSONObject request, String sigdat, String paltsigdat) {
        JSONObject signature = request.getJSONObject("signature");
        signature.put("sigdat",sigdat);
        signature.put("ypaltsigdatabcdefgflag",paltsigdat);
        String str = serialJsonOrdered(request);
        return str.replace("ypaltsigdatabcdefgflag","paltsigdat");
    }

    /**
     * Puts the placeholder back into sigdat, so the output matches the request as getrequest built
     * it, even after getFinallyStr has run on the same object.
     */
    public static String getOrigStr(JSONObject request, String data) {
        JSONObject req = request.getJSONObject("signature");
        req.put("sigdat","__signature_sigdat__");

        return serialJsonOrdered(request);
    }

    /**
     * Builds a fixed request in the same shape getrequest produces: a head, a body holding two
     * one-element arrays, and a signature with a constant sigtim.
     */
    private static JSONObject createJSONObject() {
        JSONObject head = new JSONObject();
        head.put("funcode", "BB1PAYOP");
        head.put("reqid", "20210421111620733f3p3d012");
        head.put("userid", "N002467637");

        JSONObject body = new JSONObject();

        JSONObject bb1paybmx1 = new JSONObject();
        bb1paybmx1.put("busCod", "N02030");
        bb1paybmx1.put("busMod", "00001");

        JSONArray array = new JSONArray();
        array.add(bb1paybmx1);
        body.put("bb1paybmx1",array);

        JSONObject bb1payopx1 = new JSONObject();
        bb1payopx1.put("bnkFlg", "Y");
        bb1payopx1.put("ccyNbr", "10");
        bb1payopx1.put("crtAcc", "755915711210412");
        bb1payopx1.put("crtBnk", ResManager.loadKDString("招商银行深圳分行", "JsonUtil_0", "ebg-note-banks-cmb-opa", new Object[0]));
        bb1payopx1.put("crtNam", ResManager.loadKDString("企业网银新20161391", "JsonUtil_1", "ebg-note-banks-cmb-opa", new Object[0]));
        bb1payopx1.put("dbtAcc", "755915711210105");
        bb1payopx1.put("nusAge", "df");
        bb1payopx1.put("trsAmt", "1.38");
        bb1payopx1.put("yurRef", "f3p3d00t");

        JSONArray array1 = new JSONArray();
        array1.add(bb1payopx1);
        body.put("bb1payopx1",array1);

        JSONObject request = new JSONObject();
        request.put("head",head);
        request.put("body",body);
        JSONObject signature = new JSONObject();
        signature.put("sigdat", "__signature_sigdat__");
        signature.put("sigtim", "20210421111100");

        JSONObject content = new JSONObject();
        content.put("request",request);
        content.put("signature", signature);

        return content;

    }

    /**
     * Keys are sorted by String order at every nesting level, including objects inside arrays, and
     * no whitespace is written. For example, {"b":1,"a":{"d":"x","c":2}} becomes
     * {"a":{"c":2,"d":"x"},"b":1}.
     */
    public static String serialJsonOrdered(JSONObject json) {
        StringBuilder appender = new StringBuilder();
        appender.append('{');
        Iterator<String> keys = new TreeSet<>(json.keySet()).iterator();
        boolean isFirstEle = true;
        while (keys.hasNext()) {
            if (!isFirstEle) {
                appender.append(',');
            }
            String key = keys.next();
            Object val = json.get(key);
            // Nested objects recurse, so their keys are sorted too.
            if (val instanceof JSONObject) {
                appender.append('"').append(key).append("\":");
                appender.append(serialJsonOrdered((JSONObject) val));
            } else if (val instanceof JSONArray) {
                JSONArray jarray = (JSONArray) val;
                appender.append('"').append(key).append("\":[");
                boolean isFirstArrEle = true;
                for (int i = 0; i < jarray.size(); i++) {
                    if (!isFirstArrEle) {
                        appender.append(',');
                    }
                    Object obj = jarray.get(i);
                    if (obj instanceof JSONObject) {
                        appender.append(serialJsonOrdered((JSONObject) obj));
                    } else {
                        appender.append(obj.toString().replaceAll("\"","\\\\\""));
                    }
                    isFirstArrEle = false;
                }
                appender.append(']');
            } else {
                Object obj = val;
                String value = "";
                // Strings are quoted and each inner double quote becomes \", so a"b is written as
                // "a\"b". Other non-null values go out through toString without quotes.
                if (obj instanceof String) {
                    value = "\"" + obj.toString().replaceAll("\"","\\\\\"") + "\"";
                } else if (null != obj) {
                    value = obj.toString().replaceAll("\"","\\\\\"");
                }
                appender.append('"').append(key).append("\":").append(value);
            }
            isFirstEle = false;
        }
        appender.append('}');
        return appender.toString();
    }


}
