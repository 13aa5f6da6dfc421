package com.belvodor.cutils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.ObjectUtils;

/**
 * Common helpers: emptiness check and JSON conversion
 */
public class CommonUtil {

    /**
     * JSON mapper: objects are read as LinkedHashMap, arrays as ArrayList
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * isEmpty
     * @param o Object
     * @return true for null, an empty string, array, collection, map or Optional
     */
    public static boolean isEmpty(Object o) {
        // Spring's ObjectUtils.isEmpty decides, so any other non-null object counts as not empty.
        return ObjectUtils.isEmpty(o);
    }

    /**
     * Parse a JSON object text to a map
     * @param json JSON text
     * @return Map<String, Object>
     */
    public static Map<String, Object> parseMap(String json) {
        try {
            // The anonymous TypeReference keeps the LinkedHashMap type at run time, so key order
            // follows the JSON text. A text that is not a JSON object fails here.
            return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {});
        } catch (JsonProcessingException ex) {
            // Checked Jackson errors become IllegalArgumentException with the cause kept, so
            // callers need no throws clause.
            throw new IllegalArgumentException("parse map failed", ex);
        }
    }

    /**
     * Write an object as JSON text
     * @param o Object
     * @return String
     */
    public static String toJSONString(Object o) {
        try {
            // The one shared mapper serves every call; Jackson's ObjectMapper is thread-safe once
            // configured.
            return MAPPER.writeValueAsString(o);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("write json failed", ex);
        }
    }

    /**
     * Parse a JSON text to an object of the given class
     * @param json JSON text
     * @param clazz Class
     * @param <T> generic type
     * @return T
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException("parse object failed", ex);
        }
    }
}
