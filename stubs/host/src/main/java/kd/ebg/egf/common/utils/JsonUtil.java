// Stand-in for the gateway framework's JSON helper (fastjson), written from its callers in this project.
package kd.ebg.egf.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> List<T> json2Array(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
