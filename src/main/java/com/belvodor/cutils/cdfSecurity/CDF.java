/*
 * Encrypts and decrypts strings with SM4 in CBC mode with PKCS5 padding through the CDFJCE
 * provider, naming the key by index instead of passing a key object. Encryption returns Base64
 * text and has no fallback. Decryption Base64-decodes the input and asks the provider; when no
 * plaintext comes back, it passes the original string to a hutool SM4 built from the constructor
 * key. The constructor registers the provider, so it must run before either method.
 */
package com.belvodor.cutils.cdfSecurity;

import cdf.jce.provider.CDFJCE;
import cdf.util.encoders.Base64;

import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.nio.charset.Charset;
import java.security.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDF extends SymmetricCrypto {
    private static final Logger log = LoggerFactory.getLogger(CDF.class);
	/**
	 * CDFUtil joins this with the algorithm into the random algorithm name, e.g. "SM4" and 200
	 * give "RandomSM4200".
	 */
	private static final int KEY_ID = 200;
	private static final String MODE = "CBC";
	private static final byte[] IV = "1234567812345678".getBytes();
	private static final boolean IS_PAD = true;
	private final SymmetricCrypto defaultCrypto;

	/**
	 * 构造
	 *
	 * @param algorithm 算法
	 * @param key       密钥或密码
	 */
	public CDF(String algorithm, String key) {
		super(algorithm);
		try {
			// Security.addProvider returns -1 rather than throwing when the provider is already
			// installed, so building several instances does no harm.
			Security.addProvider(new CDFJCE());
		} catch (Exception e) {
            log.error("CDF init error, error reason: {}", e);
		}
		defaultCrypto = new SM4(key.getBytes());
	}

	@Override
	public String decryptStr(String data, Charset charset) {
		if (data == null) {
			return data;
		}
		byte[] decData = null;
		String decStr = null;
		try {
			byte[] inData = Base64.decode(data);
			decData = CDFUtil.internalSymDecrypt("SM4",
					KEY_ID, MODE, IS_PAD, inData, IV);
			if (decData != null) {
				decStr = new String(decData, charset);
                log.debug(String.format("CDF SM4 decrypt string: %s to %s", data, decStr));
			}
		} catch (Exception e) {
            log.error("CDF SM4 decrypt string error, error reason: {}", e.getMessage());
		}
		// decData stays null both when the provider returns null and when an exception is thrown,
		// and in either case the fallback gets the untouched input.
		return decData == null ? defaultCrypto.decryptStr(data, charset) : decStr;
	}

	@Override
	public String encryptHex(String data, Charset charset) {
		if (data == null) {
			return data;
		}
		byte[] indata = data.getBytes(charset);
		byte[] encdata = CDFUtil.internalSymEncrypt("SM4",
				KEY_ID, MODE, IS_PAD, indata, IV);
		if (encdata == null) {
			throw new IllegalStateException("CDF SM4 encrypt failed");
		}
		// The output is Base64, not hex, and decryptStr expects that same Base64 form.
		String encStr = new String(Base64.encode(encdata));
        log.debug(String.format("CDF SM4 encrypt Str: %s to %s", data, encStr));
		return encStr;
	}

	private byte[] paddingData(byte[] inData) {
		return inData;
	}
}
