package com.belvodor.cutils.cssp.encrypt.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * JSON 工具（fastjson）
 */
public class JSONUtils {

    /**
     * 解析 JSON 对象
     * @param json JSON 文本
     * @return Map<String, Object>，json 为空时为 null
     */
    public static Map<String, Object> parse(String json) {
        // fastjson's JSONObject is itself a Map<String, Object>. A text that is not a JSON object
        // fails.
        return JSON.parseObject(json);
    }

    /**
     * 转为 JSON 文本
     * @param object 对象
     * @return String
     */
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
