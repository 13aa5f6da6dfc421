package com.belvodor.cutils;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.digest.Digester;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.belvodor.cutils.factory.CryptoFactory;
import com.belvodor.cutils.factory.DigesterFactory;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Crypto utilities
 */
public class CryptoUtil {
    //region Variable Definition

    private static final Logger log = LoggerFactory.getLogger(CryptoUtil.class);

    /**
     * CHARSET UTF-8
     */
    private static Charset charset = CharsetUtil.CHARSET_UTF_8;

    /**
     * default encode way
     */
    private static String defaultMode = "0";

    /**
     * default encode key
     */
    private static String defaultKey = "";

    //endregion

    //region Crypto utils operation

    /**
     * Init symmetric crypto and hmac digester, and store mode and key as defaults
     * @param mode         crypto mode
     * @param key          crypto key
     */
    public static void initSymmetricCrypto(String mode, final String key){
        // Each call replaces the mode and key used by the one-argument overloads, and builds their
        // instances now; the factories keep them, and calls with an explicit mode and key take their own.
        defaultMode = mode;
        defaultKey = key;
        CryptoFactory.createInstance(mode, key);
        DigesterFactory.createInstance(mode);
    }

    /**
     * Get Field String
     * @param data data
     * @param field xxx.yyy.zzz
     * @param isInt boolean
     * @return String
     */
    public static String getField_String(Map<String, Object> data, String field, Boolean isInt) {
        if (field.contains(".")) {
            String[] fields = field.split("\\.");

            // support data["xxx"] value is ArrayList
            if (data.get(fields[0]) instanceof ArrayList) {
                List<Map<String, Object>> subList = ComConvert.toListMap(data.get(fields[0]));
                List<String> values = new ArrayList<>();

                if (subList.size() > 0) {
                    subList.forEach(item -> {
                        if (fields.length == 2) {
                            String val = "";
                            if (isInt != null && isInt) {
                                val = formatString(item.get(fields[1]));
                            } else {
                                // An empty element adds "" rather than being skipped, so the
                                // result keeps one entry per element for two-segment paths.
                                if (!CommonUtil.isEmpty(item)) {
                                    val = ComConvert.toString(item.get(fields[1]));
                                }
                            }
                            values.add(val);
                        }

                        if (fields.length == 3) {
                            if (item.containsKey(fields[1])) {
                                Map<String, Object> subObject1 = ComConvert.toMap(item.get(fields[1]));
                                if (subObject1.containsKey(fields[2])) {
                                    String val = "";
                                    if (isInt != null && isInt) {
                                        val = formatString(subObject1.get(fields[2]));
                                    } else {
                                        val = ComConvert.toString(subObject1.get(fields[2]));
                                    }
                                    values.add(val);
                                }
                            }
                        }
                    });
                }

                return values.size() > 0 ? ComConvert.toString(values) : "";
            } else {
                if (fields.length == 2) {
                    Map<String, Object> subObject = ComConvert.toMap(data.get(fields[0]));
                    if(isInt != null && isInt){
                        return formatString(subObject.get(fields[1]));
                    }else {
                        return ComConvert.toString(subObject.get(fields[1]));
                    }
                }

                // Paths longer than three segments fall through and return "".
                if (fields.length == 3) {
                    Map<String, Object> subObject = ComConvert.toMap(data.get(fields[0]));
                    if (subObject.containsKey(fields[1])) {
                        Map<String, Object> thirdObject = ComConvert.toMap(subObject.get(fields[1]));
                        if (thirdObject.containsKey(fields[2])) {
                            if(isInt != null && isInt){
                                return formatString(thirdObject.get(fields[2]));
                            }else {
                                return ComConvert.toString(thirdObject.get(fields[2]));
                            }
                        }
                    }
                }
            }
        } else {
            if(isInt != null && isInt){
                return formatString(data.get(field));
            }else{
                return ComConvert.toString(data.get(field));
            }
        }

        return "";
    }

    /**
     * Format String
     * @param value Object
     * @return String
     */
    public static String formatString(Object value) {
        try {
            // Double keeps its fraction; every other non-null value must parse as an int, so a
            // Long beyond int range or a decimal string yields "".
            if(value instanceof Double){
                DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
                return decimalFormat.format(value);
            }
            return null != value
                    ? ComConvert.toString(Integer.parseInt(value.toString()))
                    : "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Get string encrypt result
     * @param content  content to encrypt
     * @return String
     */
    public static String getEncryptString(String content){
        return getEncOrDecString(defaultMode, defaultKey, content, true);
    }

    /**
     * Get string encrypt result
     * @param mode     crypto mode
     * @param key      crypto key
     * @param content  content to encrypt
     * @return String
     */
    public static String getEncryptString(String mode, String key, String content){
        return getEncOrDecString(mode, key, content, true);
    }

    /**
     * Get string decrypt result
     * @param content  content to decrypt
     * @return String
     */
    public static String getDecryptString(String content){
        return getEncOrDecString(defaultMode, defaultKey, content, false);
    }

    /**
     * Get string decrypt result
     * @param mode     crypto mode
     * @param key      crypto key
     * @param content  content to decrypt
     * @return String
     */
    public static String getDecryptString(String mode, String key, String content){
        return getEncOrDecString(mode, key, content, false);
    }

    /**
     * Get hmac digest hex of content, using the default key
     *
     * @param mode
     * @param content
     * @return String
     */
    public static String getHmacEncryptString(String mode, String content) {
        return getHmacEncryptString(mode, defaultKey, content);
    }

    /**
     * Get hmac digest hex of content
     *
     * @param mode
     * @param key
     * @param content
     * @return String
     */
    public static String getHmacEncryptString(String mode, String key, String content) {
        try {
            Digester digester = DigesterFactory.createInstance(mode);

            // no digester for this mode, return ""
            if (digester == null) {
                return "";
            }

            return digester.digestHex(content);
        } catch (Exception ex) {
            // Failures are logged at debug level only, so a caller cannot tell an error from an
            // unsupported mode by the result.
            log.debug(String.format("hmac encrypt string, mode: %s, fail reason: %s", mode, ex));
        }

        return "";
    }

    /**
     * Get string encrypt or decrypt result
     * @param mode          crypto mode
     * @param key           crypto key
     * @param content       content to process
     * @param isEncrypt     true: encrypt; false: decrypt
     * @return String
     */
    private static String getEncOrDecString(String mode, String key, String content, boolean isEncrypt){
        // Starts as the input, so with no cipher for the mode the content comes back unchanged.
        String encDecResult = content;
        try {
            SymmetricCrypto crypto = CryptoFactory.createInstance(mode, key);
            if (crypto != null) {
                if(isEncrypt) {
                    encDecResult = crypto.encryptHex(content, charset);
                }else{
                    encDecResult = crypto.decryptStr(content, charset);
                }
            }
        } catch (Exception ex) {
            log.debug(String.format("%s string, mode: %s, fail reason: %s", isEncrypt ? "encrypt" : "decrypt", mode, ex));
            // Encrypt failures are rethrown so plaintext is never returned as if it were
            // ciphertext; decrypt failures return the input unchanged, which lets values that were
            // never encrypted pass through.
            if (isEncrypt) {
                throw new IllegalStateException(String.format("encrypt string failed, mode: %s", mode), ex);
            }
        }

        return encDecResult;
    }

    /**
     * 加密对象指定字段，t对象不能为null.
     * 注意fields为空时处理全部字段。
     * @param t T object
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     * @param <T> generic Type
     * @return T
     */
    public static <T> T encryptObjectFields(@NonNull T t, String fields) {
        return encOrDecObjFields(t, fields, defaultMode, defaultKey, true);
    }

    /**
     * 加密对象指定字段，t对象不能为null.
     * 注意fields为空时处理全部字段。
     * @param t T object
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     * @param mode String
     * @param key String
     * @param <T> generic Type
     * @return T
     */
    public static <T> T encryptObjectFields(@NonNull T t, String fields, String mode, String key) {
        return encOrDecObjFields(t, fields, mode, key, true);
    }

    /**
     * 解密对象指定字段，t对象不能为null.
     * 注意fields为空时处理全部字段。
     * @param t T object
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     * @param <T> generic Type
     * @return T
     */
    public static <T> T decryptObjectFields(@NonNull T t, String fields) {
        return encOrDecObjFields(t, fields, defaultMode, defaultKey, false);
    }

    /**
     * 解密对象指定字段，t对象不能为null.
     * 注意fields为空时处理全部字段。
     * @param t T object
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     * @param mode String
     * @param key String
     * @param <T> generic Type
     * @return T
     */
    public static <T> T decryptObjectFields(@NonNull T t, String fields, String mode, String key) {
        return encOrDecObjFields(t, fields, mode, key, false);
    }

    /**
     * 加密或者解密对象字段
     * @param t T
     * @param fields String
     * @param mode String
     * @param key String
     * @param isEncrypt boolean
     * @param <T> generic type
     * @return T
     */
    private static <T> T encOrDecObjFields(@NonNull T t, String fields, String mode, String key, boolean isEncrypt) {
        // round-trip the object through a JSON map
        Map<String, Object> map = CommonUtil.parseMap(CommonUtil.toJSONString(t));
        // Works on a fresh map from JSON, so the caller's object is not modified; field types must
        // accept strings after JSON binding or the parse back may fail.
        encOrDecMapFields(map, fields, mode, key, isEncrypt);
        Class<T> clazz = (Class<T>) t.getClass();
        return CommonUtil.parseObject(CommonUtil.toJSONString(map), clazz);
    }

    /**
     * 加密Map对象的某些字段
     * @param map Map<String, Object>
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     */
    public static void encryptMapFields(@NonNull Map<String, Object> map, String fields) {
        encOrDecMapFields(map, fields, defaultMode, defaultKey, true);
    }

    /**
     * 加密Map对象的某些字段
     * @param map Map<String, Object>
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     * @param mode String
     * @param key String
     */
    public static void encryptMapFields(@NonNull Map<String, Object> map, String fields, String mode, String key) {
        encOrDecMapFields(map, fields, mode, key, true);
    }

    /**
     * 解密Map对象的某些字段
     * @param map Map<String, Object>
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     */
    public static void decryptMapFields(@NonNull Map<String, Object> map, String fields) {
        encOrDecMapFields(map, fields, defaultMode, defaultKey, false);
    }

    /**
     * 解密Map对象的某些字段
     * @param map Map<String, Object>
     * @param fields String: xxx,xxx.yyy,xxxx.yyy.zzz, split by char: ","
     * @param mode String
     * @param key String
     */
    public static void decryptMapFields(@NonNull Map<String, Object> map, String fields, String mode, String key) {
        encOrDecMapFields(map, fields, mode, key, false);
    }

    /**
     * 加密或者解密Map对象某些字段
     * @param map Map<String, Object>
     * @param fields String
     * @param mode String
     * @param key String
     * @param isEncrypt boolean
     */
    private static void encOrDecMapFields(@NonNull Map<String, Object> map, String fields, String mode, String key, boolean isEncrypt) {
        // if fields is empty, call whole object fields
        Set<String> fieldSet = StringUtils.isEmpty(fields)
            ? map.keySet()
            : Stream.of(fields.split(",")).collect(Collectors.toSet());

        // consider about map second-level object
        fieldSet.forEach(field -> {
            Object value = getField_Object(map, field);

            // List elements are each turned into a string and processed, and empty elements are
            // dropped, so the stored list may be shorter than the original.
            if (value instanceof ArrayList) {
                List<String> values = new ArrayList<>();
                ((ArrayList<?>) value).forEach(item -> {
                    if (!ObjectUtils.isEmpty(item)) {
                        if (isEncrypt) {
                            values.add(getEncryptString(mode, key, ComConvert.toString(item)));
                        } else {
                            values.add(getDecryptString(mode, key, ComConvert.toString(item)));
                        }
                    }
                });

                putField_Object(map, field, values);
            } else {
                // Null or empty values are left as they are, which also keeps a missing path from
                // creating new maps in putField_Object.
                if (!ObjectUtils.isEmpty(value)) {
                    value = isEncrypt
                        ? getEncryptString(mode, key, ComConvert.toString(value))
                        : getDecryptString(mode, key, ComConvert.toString(value));
                    putField_Object(map, field, value);
                }
            }
        });
    }

    /**
     * Get Field Object
     * @param data data
     * @param field String: xxx.yyy.zzz
     * @return Object
     */
    private static Object getField_Object(Map<String, Object> data, String field) {
        if (field.contains(".")) {
            String[] subFields = field.split("\\.");
            Object target = data;

            // A segment missing from the map ends the walk, so a partly missing path gives null.
            for(int i = 0; i < subFields.length; i++) {
                if (target instanceof Map && ((Map<?, ?>) target).containsKey(subFields[i])) {
                    target = ((Map<String, Object>) target).get(subFields[i]);
                } else {
                    return null;
                }
            }

            return target;
        } else {
            if (data.containsKey(field))
                return data.get(field);
        }

        return null;
    }

    /**
     * Put Field Object
     * @param data data
     * @param field xxx.yyy.zzz
     * @param value Object
     */
    private static void putField_Object(Map<String, Object> data, String field, Object value) {
        if (field.contains(".")) {
            String[] subFields = field.split("\\.");
            Map<String, Object> target = data;

            for(int i = 0; i < subFields.length - 1; i++)
            {
                if (target.containsKey(subFields[i])) {
                    // Assumes each intermediate value is a Map; any other value here throws
                    // ClassCastException.
                    target = (Map<String, Object>) target.get(subFields[i]);
                } else {
                    Map<String, Object> temp = new LinkedHashMap<>();
                    target.put(subFields[i], temp);
                    target = temp;
                }
            }

            target.put(subFields[subFields.length - 1], value);
        } else {
            data.put(field, value);
        }
    }

    //endregion
}
