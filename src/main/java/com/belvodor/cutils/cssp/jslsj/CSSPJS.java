/*
 * Decrypts through the CSSP parent first. When that returns the input unchanged, it retries with a
 * local SM4 keyed by the bytes of the given key, so values encrypted with plain SM4 still decrypt.
 * Encryption is inherited unchanged.
 */
package com.belvodor.cutils.cssp.jslsj;

import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.belvodor.cutils.cssp.encrypt.CSSP;

import java.nio.charset.Charset;

/**
 * JSLSJ 部署的 CSSP 密码服务平台。
 * 平台解密不了（原样返回）的数据，用给定密钥的 SM4 解密，以兼容之前通用 SM4 加密的数据。
 */
public class CSSPJS extends CSSP {

    private final SymmetricCrypto defaultCrypto;

    public CSSPJS(String algorithm, String key) {
        super(algorithm);
        this.defaultCrypto = new SM4(key.getBytes());
    }

    @Override
    public String decryptStr(String data, Charset charset) {
        if (data == null) {
            // A null value is returned before it reaches either the platform or SM4.
            return data;
        }
        String decStr = super.decryptStr(data, charset);
        // An unchanged result is taken to mean the platform could not decrypt this value, and only
        // then is SM4 tried.
        return data.equals(decStr) ? this.defaultCrypto.decryptStr(data, charset) : decStr;
    }
}
