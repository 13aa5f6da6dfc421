/*
 * Static wrappers around javax.crypto Ciphers from the provider named CDFJCE, which the caller
 * must have registered. sysEnc and sysDec take a SecretKey; their keyId overloads also seed the
 * cipher with a SecureRandom named "Random" + algorithm + keyId. All of them end in one private
 * sysEncOrDec that builds the transformation, runs the init callback it is given, and joins the
 * update and doFinal output. internalSymEncrypt and internalSymDecrypt repeat that flow inline
 * with a null key, so the keyId-named SecureRandom is the only key-related input they pass.
 * Exceptions inside the try blocks are logged and turned into a null return, and generateKey does
 * the same.
 */
package com.belvodor.cutils.cdfSecurity;

import java.security.SecureRandom;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CDFUtil {
    private static final Logger log = LoggerFactory.getLogger(CDFUtil.class);

	/**
	 * Passed to every getInstance call here, so it has to match the name of the provider that was
	 * registered.
	 */
	public static final String PROVIDER = "CDFJCE";


	private static final String DEFAULT_ALGORITHM = "SM4";
	public static final int DEFAULT_KEY_LENGTH = 128;

	public static byte[] sysEnc(SecretKey secretKey, byte[] inData, String mode, byte[] iv, boolean isPad) {
		return sysEncOrDec(secretKey, inData, mode, iv, isPad, Cipher.ENCRYPT_MODE);
	}

	public static byte[] sysDec(SecretKey secretKey, byte[] inData, String mode, byte[] iv, boolean isPad) {
		return sysEncOrDec(secretKey, inData, mode, iv, isPad, Cipher.DECRYPT_MODE);
	}

	private static byte[] sysEncOrDec(SecretKey secretKey, byte[] inData, String mode, byte[] iv, boolean isPad, int cryptMode) {

		// The init exception is swallowed here. The cipher then stays uninitialised, update throws
		// IllegalStateException, and the outer sysEncOrDec returns null.
		BiConsumer<Cipher, IvParameterSpec> cipherInit = (cipher, ivspe) -> {
			try {
				if (ivspe != null) {
					cipher.init(cryptMode, secretKey, ivspe);
				} else {
					cipher.init(cryptMode, secretKey);
				}
			} catch (Exception e) {
				log.error("Cipher init error, error reason: {}", e.getMessage());
			}
		};
		return sysEncOrDec(secretKey, inData, mode, iv, isPad, cipherInit);
	}

	public static byte[] sysEnc(SecretKey secretKey, int keyId, byte[] inData, String mode, byte[] iv, boolean isPad) {
		return sysEncOrDec(secretKey, keyId, inData, mode, iv, isPad, Cipher.ENCRYPT_MODE);
	}

	public static byte[] sysDec(SecretKey secretKey, int keyId, byte[] inData, String mode, byte[] iv, boolean isPad) {
		return sysEncOrDec(secretKey, keyId, inData, mode, iv, isPad, Cipher.DECRYPT_MODE);
	}

	private static byte[] sysEncOrDec(SecretKey secretKey, int keyId, byte[] inData, String mode, byte[] iv,
									 boolean isPad, int cryptMode) {
		BiConsumer<Cipher, IvParameterSpec> cipherInit = (cipher, ivspe) -> {
			try {
				// Spring's StringUtils.isEmpty(Object) is true for null or "", and a SecretKey is
				// never a String, so only a null key falls back to SM4.
				String algorithm = StringUtils.isEmpty(secretKey) ? DEFAULT_ALGORITHM : secretKey.getAlgorithm();
				// For example, an SM4 key with keyId 5 asks the provider for "RandomSM45".
				String randomAlgorithm = "Random" + algorithm + keyId;
				SecureRandom secureRandom = SecureRandom.getInstance(randomAlgorithm, PROVIDER);
				if (ivspe != null) {
					cipher.init(cryptMode, secretKey, ivspe, secureRandom);
				} else {
					cipher.init(cryptMode, secretKey, secureRandom);
				}
			} catch (Exception e) {
                log.error("Cipher init error, error reason: {}", e.getMessage());
			}
		};
		return sysEncOrDec(secretKey, inData, mode, iv, isPad, cipherInit);
	}

	private static byte[] sysEncOrDec(SecretKey secretKey, byte[] inData, String mode, byte[] iv, boolean isPad,
									 BiConsumer<Cipher, IvParameterSpec> cipherInit) {
		// For example, a null key, mode "CBC" and isPad true give "SM4/CBC/PKCS5PADDING".
		String algorithm = StringUtils.isEmpty(secretKey) ? DEFAULT_ALGORITHM : secretKey.getAlgorithm();
		algorithm = algorithm + "/" + mode + "/" + (isPad ? "PKCS5PADDING" : "NOPADDING");

		Cipher cipher;
		IvParameterSpec ivspe = null;
		byte[] data, tail;

		try {
			cipher = Cipher.getInstance(algorithm, PROVIDER);
			// Only CBC takes an IV, and exactly its first 16 bytes are used. A null or shorter iv
			// throws here, which is caught and gives null.
			if ("CBC".equalsIgnoreCase(mode)) {
				ivspe = new IvParameterSpec(iv, 0, 16);
			}
			cipherInit.accept(cipher, ivspe);
			// update can return null when the input does not fill a block; the buffered bytes then
			// come out of doFinal.
			data = cipher.update(inData);
			tail = cipher.doFinal();
		} catch (Exception e) {
			log.error("sysEncOrDec error, error reason: {}", e.getMessage());
			return null;
		}

		byte[] result;
		// Joins the two outputs in order. With 20 bytes of SM4 input and padding, update may give
		// 16 bytes and doFinal the last 16, for 32 in total.
		if (data == null) {
			result = new byte[tail.length];
			System.arraycopy(tail, 0, result, 0, tail.length);
		} else if (tail != null) {
			result = new byte[data.length + tail.length];
			System.arraycopy(data, 0, result, 0, data.length);
			System.arraycopy(tail, 0, result, data.length, tail.length);
		} else {
			result = new byte[data.length];
			System.arraycopy(data, 0, result, 0, data.length);
		}

		return result;
	}

	/**
	 * Returns null if the algorithm is unknown to the provider or keyLength is rejected, e.g. with
	 * 128 bits for SM4 the call succeeds.
	 */
	public static SecretKey generateKey(String algorithm, int keyLength) {
		SecretKey secretKey = null;
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm, PROVIDER);
			keyGenerator.init(keyLength);
			secretKey = keyGenerator.generateKey();
		} catch (Exception e) {
            log.error("Generate {} Key error, error reason: {}", algorithm, e.getMessage());
		}
		return secretKey;
	}


    /**
     * 对称加密
     *
     * @param keyAlg 算法
     * @param keyId  密钥索引号
     * @param mode   加密模式 CBC 或者 ECB
     * @param isPad  PKCS5Padding 或者 NoPadding
     * @param inData 明文
     * @param iv     加密向量 --- CBC模式时必须输入, 当ECB模式时输入null或空数组都可
     * @return 返回密文, 加解密失败返回null
     */
    public static byte[] internalSymEncrypt(String keyAlg, int keyId, String mode, boolean isPad, byte[] inData,
			 byte[] iv) {
		// Same flow as sysEncOrDec, but the key object is always null. The provider's handling of
		// a null key together with the keyId SecureRandom decides which key is used.
		String alg = keyAlg + "/" + mode + "/";
		byte[] cipherData = null;
		byte[] tail = null;
		SecretKey key = null; //加密密钥内部自带为0，随机数有参数keyId控量
		byte[] ret = null;
		IvParameterSpec ivspe = null;

		if (isPad) {
			alg += "PKCS5PADDING";
		} else {
			alg += "NOPADDING";
		}

		// For example, keyAlg "SM4" and keyId 200 give "RandomSM4200". This is requested before
		// the Cipher, so an unknown name fails the call first.
		String randomAlgorithm = "Random" + keyAlg + keyId;

		try {
			SecureRandom secureRandom = SecureRandom.getInstance(randomAlgorithm, PROVIDER);

			Cipher cipher = Cipher.getInstance(alg, PROVIDER);
			// The mode is compared case-insensitively. A null mode throws inside the try, so the
			// method returns null.
			if (mode.equalsIgnoreCase("CBC")) {
				ivspe = new IvParameterSpec(iv, 0, 16);
				cipher.init(Cipher.ENCRYPT_MODE, key, ivspe, secureRandom);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, key, secureRandom);
			}
			cipherData = cipher.update(inData);
			tail = cipher.doFinal();
			// Joins update and doFinal output, because update may return null for input shorter
			// than a block.
			if (tail != null) {
				if (cipherData == null) {
					ret = new byte[tail.length];
					System.arraycopy(tail, 0, ret, 0, tail.length);
				} else {
					ret = new byte[cipherData.length + tail.length];
					System.arraycopy(cipherData, 0, ret, 0, cipherData.length);
					System.arraycopy(tail, 0, ret, cipherData.length, tail.length);
				}
			} else {
				// If both parts were null, the NullPointerException here is caught and the method
				// returns null.
				ret = new byte[cipherData.length];
				System.arraycopy(cipherData, 0, ret, 0, cipherData.length);
			}
		} catch (Exception e) {
            log.error("{} internal encrypt error, error reason: {}", keyAlg, e.getMessage());
		}
		return ret;
	}

    /**
     * 对称解密 CBC or ECB
     *
     * @param keyAlg 算法
     * @param keyId  密钥索引号
     * @param mode   加密模式 CBC 或者 ECB
     * @param isPad  PKCS5Padding 或者 NoPadding
     * @param inData 密文
     * @param iv     加密向量 --- CBC模式时必须输入, 当ECB模式时输入null或空数组都可
     * @return 返回明文, 加解密失败返回null
     */
    public static byte[] internalSymDecrypt(String keyAlg, int keyId, String mode, boolean isPad, byte[] inData,
			 byte[] iv) {
		String alg = keyAlg + "/" + mode + "/";
		byte[] data = null;
		byte[] tail = null;
		SecretKey key = null; //加密密钥内部自带为0，随机数有参数keyId控量
		byte[] ret = null;
		IvParameterSpec ivspe = null;

		if (isPad) {
			alg += "PKCS5PADDING";
		} else {
			alg += "NOPADDING";
		}

		// Decryption mirrors internalSymEncrypt with DECRYPT_MODE, so the same keyAlg, keyId,
		// mode, isPad and IV must be used on both sides.
		String randomAlgorithm = "Random" + keyAlg + keyId;
		try {
			SecureRandom secureRandom = SecureRandom.getInstance(randomAlgorithm, PROVIDER);
			Cipher cipher = Cipher.getInstance(alg, PROVIDER);
			if (mode.equalsIgnoreCase("CBC")) {
				ivspe = new IvParameterSpec(iv, 0, 16);
				cipher.init(Cipher.DECRYPT_MODE, key, ivspe, secureRandom);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key, secureRandom);
			}
			data = cipher.update(inData);
			// With PKCS5 padding, doFinal removes the padding, so the plaintext is shorter than
			// inData. A bad final block throws and returns null.
			tail = cipher.doFinal();
			if (tail != null) {
				if (data != null) {
					ret = new byte[data.length + tail.length];
					System.arraycopy(data, 0, ret, 0, data.length);
					System.arraycopy(tail, 0, ret, data.length, tail.length);
				} else {
					ret = new byte[tail.length];
					System.arraycopy(tail, 0, ret, 0, tail.length);
				}
			} else {
				ret = new byte[data.length];
				System.arraycopy(data, 0, ret, 0, data.length);
			}
		} catch (Exception e) {
            // Unlike encryption, this logs only at debug level. CDF.decryptStr takes the null
            // result as its cue to try the fallback cipher.
            log.debug("{} internal decrypt abnormal, reason: {}", alg, e.getMessage());
		}
		return ret;
	}

}
