/*
 * Hands symmetric encryption, HMAC, signing and verification to a remote HTTP service instead of
 * computing them locally. The constructor copies settings from CsspAutoConfiguration into static
 * fields and builds every endpoint URL from rootUrl. The static methods read those fields, so a
 * CSSP must be constructed before the one-argument overloads are used. Each of those overloads
 * first fetches a fresh token with getToken, then posts a JSON request and returns the parsed
 * response map. encryptHex and decryptStr wrap symEnc and symDec, so the stored ciphertext is a
 * JSON object holding keyCipher and dataCipher.
 */
package com.belvodor.cutils.cssp.encrypt;

import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belvodor.cutils.cssp.encrypt.SM.SM3Utils;
import com.belvodor.cutils.cssp.encrypt.config.CsspAutoConfiguration;
import com.belvodor.cutils.cssp.encrypt.util.HttpClientUtilSsl;
import com.belvodor.cutils.cssp.encrypt.util.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CSSP extends SymmetricCrypto {
    private static final Logger log = LoggerFactory.getLogger(CSSP.class);

    /**
     * These static fields are shared by all instances, and every constructor call overwrites them
     * with the current configuration values.
     */
    public static String userIdentify;
	public static String userAuthCode;
	public static String appCode;
	public static String symmetryResourceCode;
	public static String signResourceCode;
	public static String rootUrl;
	public static String getTokenUrl;
	public static String getHmacUrl;
	public static String symEncUrl;
	public static String symDecUrl;
	public static String signUrl;
	public static String verifyUrl;

	public CSSP(String algorithm) {
		super(algorithm);
		userIdentify = CsspAutoConfiguration.getUserIdentify();
		userAuthCode = CsspAutoConfiguration.getUserAuthCode();
		appCode = CsspAutoConfiguration.getAppCode();
		symmetryResourceCode = CsspAutoConfiguration.getSymmetryResourceCode();
		signResourceCode = CsspAutoConfiguration.getSignResourceCode();
		rootUrl = CsspAutoConfiguration.getRootUrl();
		// Each URL is rootUrl plus a fixed path. A null rootUrl turns into the text "null" in
		// front of every path.
		getTokenUrl = rootUrl + "/cssp-uaa/auth/getToken";
		getHmacUrl = rootUrl + "/cssp-server-hmac/hmac/generateHmac";
		symEncUrl = rootUrl + "/cssp-server-sym/symEnc/symEncrypt";
		symDecUrl = rootUrl + "/cssp-server-sym/symDec/symDecrypt";
		signUrl = rootUrl + "/cssp-server-asym/aSymSign/InternalSign";
		verifyUrl = rootUrl + "/cssp-server-asym/aSymVerify/InternalVerify";
	}

    /**
     * 获取token
     *
     * @return token
     */
    public static String getToken() {
		// The random part is one digit, 0 to 9, sent as a string.
		return getToken(userIdentify, userAuthCode, appCode, ThreadLocalRandom.current().nextInt(10) + "");
	}
	
	/**
	 * 获取token
	 * @param userIdentify 租户名
	 * @param userAuthCode 租户密码
	 * @param appCode 应用名
	 * @param random 随机数
	 * @return token
	 */
	public static String getToken(String userIdentify, String userAuthCode, String appCode, String random) {
		Map<String,String> paramMap = new HashMap<String,String>();
		StringBuilder hmacStr = new StringBuilder();
		hmacStr.append(userIdentify);
		hmacStr.append(appCode);
		// The signed string joins tenant, app, ctime and random in that order, e.g. "t", "a", 1000
		// and "7" give "ta10007". ctime and random also go out as form fields.
		Long ctime = System.currentTimeMillis();
		paramMap.put("ctime", ctime.toString());
		hmacStr.append(ctime);
		hmacStr.append(random);
		String sign = "";
		// 计算hmac
		try {
			// If the encoding is unsupported, sign stays "" and the request is still sent.
			sign = SM3Utils.hmac(userAuthCode, hmacStr.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paramMap.put("random", random);
		paramMap.put("sign", sign);
		paramMap.put("appCode", appCode);
		paramMap.put("tenantCode", userIdentify);
		String response = HttpClientUtilSsl.doPost(getTokenUrl, paramMap,"utf-8");
		Map<String, Object> result = JSONUtils.parse(response);
		// A response without a "data" object gives a null dataMap, and the NullPointerException
		// reaches the caller.
		Map dataMap = (Map)result.get("data");
		return (String) dataMap.get("access_token");
	}

	/**
	 * 计算HMAC摘要（杂凑）
	 * HMAC也称混合消息认证码 BASE64格式
	 * @param token 令牌
	 * @param orig 待签名数据
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> getHmac(String token, String orig){
		/**组装请求参数*/
		LinkedHashMap<String, Object> request = new LinkedHashMap<>();
		// Both header and content are JSON-encoded strings nested as values inside the outer JSON
		// object, not nested objects.
		request.put("header", handleHeader(token));
		LinkedHashMap<String, Object> content = new LinkedHashMap<>();
		content.put("orig", orig);
		// requestId is a random UUID with its hyphens removed, which leaves 32 hex characters.
		content.put("requestId", UUID.randomUUID().toString().replaceAll("-", ""));
		request.put("content", JSONUtils.toJSONString(content));
		String params = JSONUtils.toJSONString(request);
		/**调用接口*/
		String response = HttpClientUtilSsl.doPostOfJson(getHmacUrl, params);
		/**返回解析*/
		return JSONUtils.parse(response);
	}

    /**
     * 计算HMAC摘要（杂凑）
     * HMAC也称混合消息认证码 BASE64格式
     * @param orig 待签名数据
     * @return Map<String, Object>
     */
    public static Map<String, Object> getHmac(String orig){
        // Every one-argument overload costs two HTTP calls, one for the token and one for the
        // operation.
        return getHmac(getToken(), orig);
    }

	/**
	 * 使用指定资源地址对原文进行对称加密
	 * @param token 令牌
	 * @param orig 代加密信息，Base64编码后的信息
	 * @param tenantResourceCode 租户密钥资源地址
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> symEnc(String token, String orig, String tenantResourceCode){
		/**组装请求参数*/
		LinkedHashMap<String, Object> request = new LinkedHashMap<>();
		request.put("header", handleHeader(token));
		LinkedHashMap<String, Object> content = new LinkedHashMap<>();
		content.put("orig", orig);
		content.put("tenantResourceCode", tenantResourceCode);
		content.put("requestId", UUID.randomUUID().toString().replaceAll("-", ""));
		request.put("content", JSONUtils.toJSONString(content));
		String params = JSONUtils.toJSONString(request);
		/**调用接口*/
		String response = HttpClientUtilSsl.doPostOfJson(symEncUrl, params);

		/**返回解析*/
		return JSONUtils.parse(response);
	}

    /**
     * 使用指定资源地址对原文进行对称加密
     * @param orig 代加密信息，Base64编码后的信息
     * @return Map<String, Object>
     */
    public static Map<String, Object> symEnc(String orig){
        // Encrypts with the configured symmetryResourceCode. symDec below uses the same code, so
        // its output can be decrypted again.
        return symEnc(getToken(), orig, symmetryResourceCode);
    }

	/**
	 * 使用指定资源地址解密
	 * @param token 令牌
	 * @param tenantResourceCode 租户密钥资源地址
	 * @param keyCipher 密钥地址
	 * @param dataCipher 待解密数据
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> symDec(String token, String tenantResourceCode, String keyCipher,
			String dataCipher){
		/**组装请求参数*/
		LinkedHashMap<String, Object> request = new LinkedHashMap<>();
		request.put("header", handleHeader(token));
		LinkedHashMap<String, Object> content = new LinkedHashMap<>();
		// keyCipher and dataCipher are the two fields that the symEnc response carries back, as
		// stored by encryptHex.
		content.put("keyCipher", keyCipher);
		content.put("dataCipher", dataCipher);
		content.put("tenantResourceCode", tenantResourceCode);
		content.put("requestId", UUID.randomUUID().toString().replaceAll("-", ""));
		request.put("content", JSONUtils.toJSONString(content));
		String params = JSONUtils.toJSONString(request);
		/**调用接口*/
		String response = HttpClientUtilSsl.doPostOfJson(symDecUrl, params);
		/**返回解析*/
		return JSONUtils.parse(response);
	}

    /**
     * 使用指定资源地址解密
     * @param keyCipher 密钥地址
     * @param dataCipher 待解密数据
     * @return Map<String, Object>
     */
    public static Map<String, Object> symDec(String keyCipher, String dataCipher){
        return symDec(getToken(), symmetryResourceCode, keyCipher, dataCipher);
    }


	/**
	 * 使用指定资源地址内部签名
	 * @param token 令牌
	 * @param orig 代签名信息，Base64编码后的信息
	 * @param tenantResourceCode 租户密钥资源地址
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> sign(String token, String orig, String tenantResourceCode){
		/**组装请求参数*/
		LinkedHashMap<String, Object> request = new LinkedHashMap<>();
		request.put("header", handleHeader(token));
        LinkedHashMap<String, Object> content = new LinkedHashMap<>();
        content.put("orig", orig);
        content.put("tenantResourceCode", tenantResourceCode);
        content.put("requestId", UUID.randomUUID().toString().replaceAll("-", ""));
        request.put("content", JSONUtils.toJSONString(content));
		String params = JSONUtils.toJSONString(request);
		/**调用接口*/
		String response = HttpClientUtilSsl.doPostOfJson(signUrl, params);
		/**返回解析*/
		return JSONUtils.parse(response);
	}

    /**
     * 使用指定资源地址内部签名
     * @param orig 代签名信息，Base64编码后的信息
     * @return Map<String, Object>
     */
    public static Map<String, Object> sign(String orig){
        // Signs with signResourceCode, the same code that verify(orig, signature) checks against.
        return sign(getToken(), orig, signResourceCode);
    }

	/**
	 * 使用指定资源地址内部验签
	 * @param token 令牌
	 * @param tenantResourceCode 租户密钥资源地址
	 * @param orig 代验签信息，Base64编码后的信息
	 * @param signature 签名后的信息
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> verify(String token, String tenantResourceCode, String orig, String signature){
		/**组装请求参数*/
		LinkedHashMap<String, Object> request = new LinkedHashMap<>();
		request.put("header", handleHeader(token));
        LinkedHashMap<String, Object> content = new LinkedHashMap<>();
        content.put("orig", orig);
        content.put("signature", signature);
        content.put("tenantResourceCode", tenantResourceCode);
        content.put("requestId", UUID.randomUUID().toString().replaceAll("-", ""));
        request.put("content", JSONUtils.toJSONString(content));
		String params = JSONUtils.toJSONString(request);
		/**调用接口*/
		String response = HttpClientUtilSsl.doPostOfJson(verifyUrl, params);
		/**返回解析*/
		return JSONUtils.parse(response);
	}

    /**
     * 使用指定资源地址内部验签
     * @param orig 代验签信息，Base64编码后的信息
     * @param signature 签名后的信息
     * @return Map<String, Object>
     */
    public static Map<String, Object> verify(String orig, String signature){
        return verify(getToken(), signResourceCode, orig, signature);
    }

	/**
	 * 拼接请求参数
	 * @param token 令牌
	 * @return string
	 */
	private static String handleHeader(String token) {
		// The LinkedHashMap keeps token before sign in the serialised header.
		HashMap<String, Object> header = new LinkedHashMap<>();
		header.put("token", token);
		header.put("sign", "123245");
		return new JSONObject(header).toJSONString();
	}

    @Override
    public String decryptStr(String data, Charset charset) {
        try {
            // Input that is not JSON throws JSONException. This is logged only at debug level, and
            // the input comes back unchanged, so plain stored values pass through.
            JSONObject jsonObject = JSON.parseObject(data);
            String keyCipher = jsonObject.getString("keyCipher");
            String dataCipher = jsonObject.getString("dataCipher");
            // If either field is missing or blank, the input is treated as not encrypted and
            // returned without any remote call.
            if (!StringUtils.hasText(keyCipher) || !StringUtils.hasText(dataCipher)) {
                return data;
            }
            Map<String, Object> map = CSSP.symDec(keyCipher, dataCipher);
            log.debug("CSSP解密[{}]返回: {}", data, map);
            // The service returns the plaintext Base64-encoded in data.orig, the reverse of the
            // encoding that encryptHex applies before sending.
            String value = new String(Base64.getDecoder().decode((String) ((Map<?, ?>) map.get("data")).get("orig")), charset);
            log.debug("原始内容：{}", value);
            return value;
        } catch (Exception e) {
            if (e instanceof JSONException) {
                log.debug("解密异常：{}", e.getMessage(), e);
            } else {
                log.error("解密异常：{}", e.getMessage(), e);
            }
            // Any failure, including a service error or a missing data map, returns the input as
            // it came in, not null.
            return data;
        }
    }

    @Override
    public String encryptHex(String data, Charset charset) {
        try {
            // The plaintext bytes in the given charset are Base64-encoded, since the service
            // expects orig in that form. A null data throws and ends in the IllegalStateException
            // below.
            Map<String, Object> map = CSSP.symEnc(Base64.getEncoder().encodeToString(data.getBytes(charset)));
            log.debug("CSSP加密[{}]返回：{}", data, map);
            //noinspection unchecked
            Map<String, Object> value = (Map<String, Object>) map.get("data");
            // keySize is removed, and the rest of the data map is stored as JSON, from which
            // decryptStr later reads keyCipher and dataCipher.
            value.remove("keySize");
            return JSON.toJSONString(value);
        } catch (Exception e) {
            log.error("加密异常：{}", e.getMessage(), e);
            // Unlike decryptStr, encryption never falls back to the input; any failure is rethrown
            // with its cause attached.
            throw new IllegalStateException("CSSP加密失败", e);
        }
    }

}
