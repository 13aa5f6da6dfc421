/*
 * Wraps a symmetric cipher run through the SwxaProvider JCE provider, using a provider-side key
 * chosen by index, and falls back to a software SM4 built from the caller's key when the provider
 * path yields nothing. decryptStr and encryptHex are the overridden entry points. Each calls
 * internalDecryption or internalEncryption, which generate the key, build an ECB cipher with PKCS5
 * padding and convert between Base64 text and bytes.
 */
package com.belvodor.cutils.sanSec;

import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.sansec.jce.provider.SwxaProvider;
import com.sansec.util.encoders.Base64;

import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SWXA extends SymmetricCrypto {

    private static final Logger log = LoggerFactory.getLogger(SWXA.class);

    /**
     * Shifted left 16 bits before key generator init: 3 << 16 = 196608.
     */
    private static final int KEY_ID = 3; // 密钥索引号
    private static final String MODE = "ECB";
    private static final String PADDING = "PKCS5Padding";

    /**
     * Fallback cipher keyed with the caller's key bytes; used whenever the provider path returns
     * null.
     */
    private final SymmetricCrypto defaultCrypto;

    private final SwxaProvider swxaProvider;

    private final String algorithm;

    public SWXA(String algorithm, String key) {
        super(algorithm);
        this.algorithm = algorithm;
        this.swxaProvider = new SwxaProvider();
        this.defaultCrypto = new SM4(key.getBytes());
    }

    @Override
    public String decryptStr(String data, Charset charset) {
        if (data == null) {
            return data;
        }
        String decStr = null;
        try {

            decStr = internalDecryption(data);

            if (decStr != null) {
                log.debug(String.format("SWXA " + algorithm + " decrypt string: %s to %s", data, decStr));
            }

        } catch (Exception e) {
            log.error("SWXA " + algorithm + " decrypt string error, error reason: {}", e.getMessage());
        }
        // Any exception, including the NullPointerException from a failed decode in
        // internalDecryption, leaves decStr null and routes to the software SM4.
        return decStr == null ? this.defaultCrypto.decryptStr(data, charset) : decStr;
    }

    @Override
    public String encryptHex(String data, Charset charset) {

        if (data == null) {
            return data;
        }

        // Provider output is Base64 text while the fallback returns hex, so the result's format
        // depends on which path succeeded.
        String encStr = internalEncryption(data);
        log.debug(String.format("SWXA " + algorithm + " encrypt Str: %s to %s", data, encStr));
        return encStr == null ? this.defaultCrypto.encryptHex(data, charset) : encStr;
    }

    /**
     * 使用加密机SM4密钥加密，结果为Base64
     */
    public String internalEncryption(String dataString) {

        Key key = null;
        //密文字符串
        String cipherString=null;

        try {
            //获取SM4密钥
            KeyGenerator kg = KeyGenerator.getInstance(algorithm, swxaProvider);
            // 密钥索引号左移16位作为初始化参数
            kg.init(KEY_ID << 16);
            key = kg.generateKey();
        } catch (Exception e) {
            // If key generation fails, key stays null and cipher.init below throws, so the method
            // returns null.
            e.printStackTrace();
        }

        Cipher cipher =null;
        try {
            // For the algorithm "SM4" this yields "SM4/ECB/PKCS5Padding".
            String transformation = algorithm + "/" + MODE + "/" + PADDING;
            cipher = Cipher.getInstance(transformation, swxaProvider);
            // 初始化加密
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Uses the platform default charset, not the charset passed to encryptHex.
            byte[] cipherData = cipher.doFinal(dataString.getBytes());

            //Base64转换
            cipherString = new String(Base64.encode(cipherData));

        } catch (Exception e) {
            log.error("SWXA " + algorithm + " internal encrypt error, error reason: {}", e.getMessage());
        }

        return cipherString;
    }

    /**
     * 使用加密机SM4密钥解密Base64密文
     */
    public String internalDecryption(String cipherString) {

        Key key = null;
        Cipher cipher = null;
        byte[] plain = null;

        try {
            //获取SM4密钥
            KeyGenerator kg = KeyGenerator.getInstance(algorithm, swxaProvider);
            kg.init(KEY_ID << 16);
            key = kg.generateKey();
        } catch (Exception e) {
            log.debug("SWXA " + algorithm + " internal decrypt key generate error, error reason: {}", e.getMessage());
        }

        try {
            //创建SM4/ECB解密算法
            String transformation = algorithm + "/" + MODE + "/" + PADDING;
            cipher = Cipher.getInstance(transformation, swxaProvider);
            //初始化解密
            cipher.init(Cipher.DECRYPT_MODE, key);
            plain = cipher.doFinal(Base64.decode(cipherString));
        } catch (Exception e) {
            log.debug("SWXA " + algorithm + " internal decrypt abnormal, reason: {}", e.getMessage());
        }
        // If decryption failed, plain is still null and this line throws NullPointerException
        // rather than returning null.
        return new String(plain);
    }
}
