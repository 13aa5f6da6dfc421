package com.belvodor.cutils.cssp.encrypt.SM;

import cn.hutool.crypto.SmUtil;

import java.io.UnsupportedEncodingException;

/**
 * SM3 工具，CSSP 获取 token 时用于签名
 */
public class SM3Utils {

    private static final String CHARSET = "UTF-8";

    /**
     * 计算 HMAC-SM3
     * @param key  密钥，按 UTF-8 取字节
     * @param data 数据，按 UTF-8 取字节
     * @return 小写十六进制的 HMAC
     * @throws UnsupportedEncodingException 字符集不支持
     */
    public static String hmac(String key, String data) throws UnsupportedEncodingException {
        // Key and data are both taken as UTF-8 bytes. The 32-byte SM3 MAC comes back as 64 hex
        // characters.
        return SmUtil.hmacSm3(key.getBytes(CHARSET)).digestHex(data.getBytes(CHARSET));
    }
}
