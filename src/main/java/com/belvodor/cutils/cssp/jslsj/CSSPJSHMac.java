/*
 * Computes an HMAC through the platform: it sends the Base64 of the input bytes to CSSP.getHmac
 * and decodes the Base64 "hmac" field inside the response's "data" map. The algorithm name is only
 * passed to the Digester parent.
 */
package com.belvodor.cutils.cssp.jslsj;

import cn.hutool.crypto.digest.Digester;

import com.belvodor.cutils.cssp.encrypt.CSSP;

import java.util.Base64;
import java.util.Map;

/**
 * JSLSJ 的 HMAC：由 CSSP 密码服务平台计算。
 * digest(String)/digestHex(String) 等最终都经过 digest(byte[])。
 */
public class CSSPJSHMac extends Digester {

    public CSSPJSHMac(String algorithm) {
        super(algorithm);
    }

    @Override
    public byte[] digest(byte[] data) {
        Map<String, Object> map = CSSP.getHmac(Base64.getEncoder().encodeToString(data));
        return Base64.getDecoder().decode((String) ((Map<?, ?>) map.get("data")).get("hmac"));
    }
}
