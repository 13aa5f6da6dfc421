/*
 * Static helpers run symmetric, SM2 and RSA encryption, signing, key wrapping, hashing, random
 * generation and certificate work through the provider named by WestoneProvider.PROVIDER_NAME.
 * Private keys for signing and unwrapping can be built from an integer index instead of key
 * material, and public keys from raw or 4-byte-prefixed X‖Y coordinates. The CBC helpers for byte
 * arrays, strings and streams all build the same "ALG/CBC/PKCS5Padding" transformation with the
 * same fixed 16-byte IV, so output from any one of them decrypts with any other. No state is
 * shared between calls; each method creates its own Cipher, Signature or factory.
 */
package com.belvodor.cutils.westoneSecurity;

import cn.com.westone.asymmetric.JCERSAPrivateKey;
import cn.com.westone.asymmetric.JCESM2PrivateKey;
import cn.com.westone.asymmetric.JCESM2PublicKey;
import cn.com.westone.asymmetric.RSAPrivateKeyParameters;
import cn.com.westone.asymmetric.SM2PrivateKeyParameters;
import cn.com.westone.asymmetric.SM2PublicKeyParameters;
import cn.com.westone.bouncycastle.asn1.x509.KeyUsage;
import cn.com.westone.bouncycastle.asn1.x509.X509Extensions;
import cn.com.westone.bouncycastle.asn1.x509.X509Name;
import cn.com.westone.bouncycastle.jce.PKCS10CertificationRequest;
import cn.com.westone.bouncycastle.jce.provider.WestoneProvider;
import cn.com.westone.bouncycastle.x509.WSTX509V3CertificateGenerator;
import cn.com.westone.util.FileUtil;
import cn.com.westone.util.SM2KeyUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public class WSTUtil {

	/**
	 * Buffer size for the stream methods: 1024*63 = 64512 bytes, which is 4032 blocks of 16 bytes,
	 * so a full buffer never leaves a partial block inside a 16-byte block cipher during
	 * encryption.
	 */
	public static final int PACKAGE_LENGTH = 1024*63;
	/**
	 * An SM3 digest is 32 bytes long.
	 */
	public static final int SM3_RESULT_LENGTH = 32;

	// 算法名
	public static final String ALGO_NAME_SM1 = "SM1";
	public static final String ALGO_NAME_SM2 = "SM2";
	public static final String ALGO_NAME_SM3 = "SM3";
	public static final String ALGO_NAME_SM4 = "SM4";
	public static final String ALGO_NAME_RSA = "RSA";
	public static final String ALGO_NAME_SM3_WITH_SM2 = "SM3WithSM2";

	// 算法模式
	public static final String ALG_MODE_ECB = "ECB";
	public static final String ALG_MODE_CBC = "CBC";
	
	// 填充模式
	public static final String PADDING_MODE_PKCS5 = "PKCS5Padding";	
	public static final String PADDING_MODE_NO = "NoPadding";
	
	/*--------------------------------------------------------------
	 *
	 * 对称密码接口
	 *
	 */
	public static int encOrDecByKey(Key key, byte[] dataIn, int inOff, int inLen, 
	byte[] dataOut, boolean enc) 
	throws NoSuchAlgorithmException, NoSuchProviderException, 
	NoSuchPaddingException, InvalidKeyException, 
	InvalidAlgorithmParameterException, ShortBufferException, 
	IllegalBlockSizeException, BadPaddingException {

	    // CBC with PKCS5 padding and a fixed IV that is identical to the one in
	    // encOrDecStreamByKey, getDecStreamByKey and getEncStreamByKey. The key's own algorithm
	    // name picks the cipher, so the same method serves SM1 and SM4 keys.
	    byte[] iv = new byte[] { '1','2','3','4','5','6','7','8',
	    						 '1','2','3','4','5','6','7','8' };

	    IvParameterSpec ivs = new IvParameterSpec(iv);
	    Cipher cipher = Cipher.getInstance(key.getAlgorithm() 
	    		+ "/" + ALG_MODE_CBC 
	    		+ "/" + PADDING_MODE_PKCS5, WestoneProvider.PROVIDER_NAME);
					
	    cipher.init(enc?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, key, ivs);	
	    
	    // Writes into dataOut from offset 0 and returns the byte count. dataOut must hold the
	    // padded result, or ShortBufferException is thrown.
	    return cipher.doFinal(dataIn, inOff, inLen, dataOut);
	}

	public static byte[] encOrDecByKey(Key key, byte[] dataIn, 
	String modeName, String paddingName, byte[] iv, boolean enc) 
	throws NoSuchAlgorithmException, NoSuchProviderException, 
	NoSuchPaddingException, InvalidKeyException, 
	InvalidAlgorithmParameterException, IllegalBlockSizeException, 
	BadPaddingException {

	    // Mode and padding come from the caller, so e.g. "ECB"/"NoPadding" requires input whose
	    // length is a whole number of blocks.
	    Cipher cipher = Cipher.getInstance(key.getAlgorithm() 
	    					+ "/" + modeName
	    					+ "/" + paddingName, 
	    					WestoneProvider.PROVIDER_NAME);
	    
	    // An IV is used only when the mode string equals "CBC" exactly. Any other mode ignores the
	    // iv argument, so iv may be null there.
	    if(ALG_MODE_CBC.equals(modeName)) {	
		    IvParameterSpec ivs  = new IvParameterSpec(iv);
	    	cipher.init(enc?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, key, ivs);
	    } else {
		    cipher.init(enc?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, key, 
		    	new SecureRandom());					
	    }
		    
	    return cipher.doFinal(dataIn);
	}

	/*--------------------------------------------------------------
	 *
	 * 非对称密码接口
	 *
	 */
	public static byte[] getPubKeyByIndex(int index){
		// Builds a 256-bit SM2 public key from the index alone and returns its reference encoding
		// rather than X.509 bytes.
		SM2PublicKeyParameters pkParam = new SM2PublicKeyParameters(index,256);
		JCESM2PublicKey pk = new JCESM2PublicKey(pkParam);
		return pk.getRefEncoded();
	}

	/**
	 * 从公钥引用构建公钥
	 *
	 * @param arrPubData 公钥引用
	 * @return SM2 java密钥
	 */
	public static JCESM2PublicKey buildPublicKeyByRef(byte[] arrPubData) {
		// Expects at least 68 bytes: the first 4 are skipped, X is bytes 4..35 and Y is bytes
		// 36..67. A shorter array throws ArrayIndexOutOfBoundsException.
		byte []arrayQX = new byte[32];
		byte []arrayQY = new byte[32];
		System.arraycopy(arrPubData, 4, arrayQX, 0, arrayQX.length);
		System.arraycopy(arrPubData, arrayQX.length + 4, arrayQY, 0, arrayQY.length);
		
		// The signum 1 makes each coordinate non-negative even when its top bit is set, e.g. a
		// first X byte of 0xFF.
		SM2PublicKeyParameters pkParam = new SM2PublicKeyParameters(256,
				new BigInteger(1,arrayQX), new BigInteger(1,arrayQY));
		return new JCESM2PublicKey(pkParam);
	}
	
	/**
	 * 通过原始公钥(x+y)生成公钥对象
	 */
	public static PublicKey buildPublicKey(byte []publicKey){
		// Accepts three layouts of the same 64-byte X‖Y point: bare (64), one leading byte (65),
		// or four leading bytes (68, the layout buildPublicKeyByRef reads). Any other length
		// throws IllegalArgumentException, and null throws NullPointerException.
		byte []arrTemp = new byte[64];
		if (publicKey.length == 64) {
			System.arraycopy(publicKey,0,arrTemp,0,64);
		} else if(publicKey.length == 65) {
			System.arraycopy(publicKey,1,arrTemp,0,64);
		} else if(publicKey.length == 68) {
			System.arraycopy(publicKey,4,arrTemp,0,64);
		} else {
			throw new IllegalArgumentException("Illegal param with publicKey");
		}
		return SM2KeyUtil.buildPublicKey(arrTemp);
	}
	
	public static PrivateKey getPriKeyHandleByIndex(String algName, int index) throws Exception {
		if(null == algName) {
			throw new Exception("algo name is null");
		} else if(algName.contains(ALGO_NAME_SM2)) {
			SM2PrivateKeyParameters skParam = new SM2PrivateKeyParameters(index,256);
			return new JCESM2PrivateKey(skParam);	
		} else if(algName.contains(ALGO_NAME_RSA)) {
			RSAPrivateKeyParameters skParam = new RSAPrivateKeyParameters(index);
			return new JCERSAPrivateKey(skParam);			
		} 
		else {
			throw new NoSuchAlgorithmException();
		}				
	}

	/**
	 * Returns null instead of throwing on any failure, including a null algName, an unknown
	 * algorithm or a bad index, so callers must check for null.
	 */
	public static byte[] doSign(String algName, int index, byte[] plain) {
		
		try {
			// Bare "SM2" is mapped to "SM3WithSM2" before both lookups. The mapped name still
			// contains "SM2", so getPriKeyHandleByIndex still builds an SM2 key.
			if(algName.equals(ALGO_NAME_SM2)) {
				algName = ALGO_NAME_SM3_WITH_SM2;
			}
			Signature sg = Signature.getInstance(algName, WestoneProvider.PROVIDER_NAME);
			PrivateKey sk = getPriKeyHandleByIndex(algName, index);
			sg.initSign(sk);
			sg.update(plain);
			return sg.sign();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] doSM2Sign(int index, byte[] data) {	
		return doSign(ALGO_NAME_SM2, index, data);	
	}

	public static byte[] doRSASign(int index, byte[] data) {
		return doSign(ALGO_NAME_RSA, index, data);	
	}
	
	/**
	 * 使用传入的公钥验签，无需传递公钥索引
	 */
	public static boolean doVerify(byte[] dataplain, byte[] signData, PublicKey pubKey) {
		try {
			// The signature algorithm follows the key: an "SM2" key verifies with SM3WithSM2, and
			// any other key's algorithm name is passed to Signature.getInstance unchanged.
			String algName = pubKey.getAlgorithm();
			if(algName.equals(ALGO_NAME_SM2)){
				algName = ALGO_NAME_SM3_WITH_SM2;
			}
			Signature sg = Signature.getInstance(algName, WestoneProvider.PROVIDER_NAME);
			
			sg.initVerify(pubKey);
			sg.update(dataplain);
			return sg.verify(signData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean doSM2Verify(byte[] data,byte[]signData,PublicKey key) {		
		return doVerify(data, signData, key);	
	}

	public static byte[] sm2Enc(byte[] data,PublicKey key) 
		throws NoSuchPaddingException, NoSuchAlgorithmException, 
		NoSuchProviderException, InvalidKeyException, BadPaddingException, 
		IllegalBlockSizeException{

		// Shared by sm2Enc and sm2Dec. The SecureRandom is passed to init in both directions.
		Cipher cipher = Cipher.getInstance("SM2/None/NoPadding", 
				WestoneProvider.PROVIDER_NAME);
				
		cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
		return cipher.doFinal(data);
	}

	public static byte[] sm2Dec(byte[] data,PrivateKey key) 
		throws NoSuchPaddingException, NoSuchAlgorithmException, 
		NoSuchProviderException, InvalidKeyException, BadPaddingException, 
		IllegalBlockSizeException{
		Cipher cipher = Cipher.getInstance("SM2/None/NoPadding", 
				WestoneProvider.PROVIDER_NAME);
				
		cipher.init(Cipher.DECRYPT_MODE, key, new SecureRandom());
		return cipher.doFinal(data);
	}

	public static byte[] rsaEnc(byte[] data,PublicKey key) 
		throws NoSuchPaddingException, NoSuchAlgorithmException, 
		NoSuchProviderException, InvalidKeyException, BadPaddingException, 
		IllegalBlockSizeException{
		// Only "RSA" is requested, so mode and padding are the provider's defaults. rsaDec must
		// use the same defaults to invert rsaEnc.
		Cipher cipher = Cipher.getInstance(ALGO_NAME_RSA, 
				WestoneProvider.PROVIDER_NAME);
				
		cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
		return cipher.doFinal(data);
	}

	public static byte[] rsaDec(byte[] data,PrivateKey key) 
		throws NoSuchPaddingException, NoSuchAlgorithmException, 
		NoSuchProviderException, InvalidKeyException, BadPaddingException, 
		IllegalBlockSizeException{
		Cipher cipher = Cipher.getInstance(ALGO_NAME_RSA, 
				WestoneProvider.PROVIDER_NAME);
				
		cipher.init(Cipher.DECRYPT_MODE, key, new SecureRandom());
		return cipher.doFinal(data);
	}

	public static byte[] wrapByPubKey(Key key,byte[]arrPubKeyRef) 
		throws NoSuchAlgorithmException, NoSuchProviderException, 
		NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException{
		
		// The reference array must satisfy buildPublicKeyByRef's 68-byte layout.
		JCESM2PublicKey pk = buildPublicKeyByRef(arrPubKeyRef);
		
		return wrapByPubKey(key, pk);
    }
	
	public static byte[] wrapByPubKey(Key key,PublicKey pubKey) 
		throws NoSuchAlgorithmException, NoSuchProviderException, 
		NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException{
		
		// The Cipher is chosen by the algorithm of the key being wrapped, for example SM4, and is
		// then initialised with the public key as the wrapping key.
		Cipher cipher = Cipher.getInstance(key.getAlgorithm(), 
				WestoneProvider.PROVIDER_NAME);
		
		cipher.init(Cipher.WRAP_MODE, pubKey, new SecureRandom());
		
		return cipher.wrap(key);
    }

	public static Key unwrapByPriKeyIndex(int index,byte[] encedKey) 
		throws NoSuchAlgorithmException, NoSuchProviderException, 
		NoSuchPaddingException, InvalidKeyException{

		// Builds a 256-bit SM2 private key from the index, mirroring getPubKeyByIndex, then
		// delegates to unwrapByPriKey.
		SM2PrivateKeyParameters skParam = new SM2PrivateKeyParameters(index,256);
		JCESM2PrivateKey sk = new JCESM2PrivateKey(skParam);		
		return unwrapByPriKey(sk, encedKey);
	}

	public static Key unwrapByPriKey(PrivateKey sk,byte[] encedKey) 
		throws NoSuchAlgorithmException, NoSuchProviderException, 
		NoSuchPaddingException, InvalidKeyException{
		
		// As in wrapByPubKey, the Cipher is named after the wrapped key's algorithm, here always
		// SM4. The unwrapped key is returned with algorithm "SM4", so this pairs only with
		// wrapByPubKey on an SM4 key.
		Cipher cipher = Cipher.getInstance(ALGO_NAME_SM4, 
				WestoneProvider.PROVIDER_NAME);
		
		cipher.init(Cipher.UNWRAP_MODE, sk, new SecureRandom());
		return cipher.unwrap(encedKey, ALGO_NAME_SM4,
				Cipher.PRIVATE_KEY);
	}

    /**
    * 用密钥加密字符串[CBC模式]
    *
    * @param key 密钥
    * @param strIn 明文
    * @return Base64编码的密文
    * @throws Exception 发生异常
    */
    public static String encStringByKey( Key key, String strIn) throws Exception {
        // Null and "" are returned unchanged without encryption, and decStringByKey does the same,
        // so both round-trip.
        if (strIn == null || strIn.equals("")) {
            return strIn;
        }
        
        // getBytes() uses the platform default charset, and decStringByKey rebuilds the string
        // with the same default. Both ends must therefore run with the same charset.
        byte[] byteIn = strIn.getBytes();
       
        //PKCS5填充最多增加一个分组(16字节),所以按下面字节申请即可
        byte[] data = new byte[byteIn.length + 16];
        // Example with a 16-byte block: 20 input bytes pad to 32, which fits the 36-byte buffer,
        // and outlen is 32.
        int outlen = encOrDecByKey(key, byteIn, 0, byteIn.length,
                data, true);
 
        // base64 编码
        Base64.Encoder base64en = Base64.getMimeEncoder();
        // The MIME encoder inserts line breaks every 76 output characters. decStringByKey's MIME
        // decoder skips them.
        return base64en.encodeToString(Arrays.copyOfRange(data, 0, outlen));
    }

    /**
    * 用密钥解密字符串[CBC模式]
    *
    * @param key 密钥
    * @param strIn Base64编码的密文
    * @return 明文
    * @throws Exception 发生异常
    */
    public static String decStringByKey( Key key, String strIn) throws Exception {
        if (strIn == null || strIn.equals("")) {
            return strIn;
        }

        // base64 解码
        Base64.Decoder base64Decoder = Base64.getMimeDecoder();
        // Decryption output is never longer than its input, so a buffer the size of the ciphertext
        // is enough.
        byte[] byteIn = base64Decoder.decode(strIn);
        byte[] data = new byte[byteIn.length];
        int outlen = encOrDecByKey(key, byteIn, 0, byteIn.length,
        		data, false);
        
        // Only the first outlen bytes hold plaintext. The rest of data, where the padding was, is
        // dropped.
        return new String(Arrays.copyOfRange(data, 0, outlen));
    }

    public static void encOrDecStreamByKey(Key key, 
    InputStream in, 
    OutputStream out, 
    boolean isEncryptMode) 
    throws NoSuchPaddingException, NoSuchAlgorithmException, 
    NoSuchProviderException, InvalidAlgorithmParameterException, 
    InvalidKeyException, IOException, BadPaddingException, ShortBufferException, IllegalBlockSizeException {
        // Same transformation and fixed IV as encOrDecByKey, so either method decrypts the other's
        // output.
        byte[] iv = new byte[] { '1', '2', '3', '4', '5', '6', '7', '8', 
        						 '1', '2', '3', '4', '5', '6', '7', '8' };
        IvParameterSpec ivs = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(key.getAlgorithm() 
				+ "/" + ALG_MODE_CBC 
				+ "/" + PADDING_MODE_PKCS5, WestoneProvider.PROVIDER_NAME);

		cipher.init(isEncryptMode?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, 
				key, ivs);
		
		byte[] dataIn = new byte[PACKAGE_LENGTH];
		byte[] dataOut = new byte[PACKAGE_LENGTH];
		
		int readLen = 0;
		int outLen = 0;
		// inPos counts bytes collected in dataIn. The buffer is handed to the cipher only when
		// completely full, since read may return fewer bytes than requested.
		int inPos = 0;
		
		while(true) {
			// 从输入流中读取数据
			// readLen = 实际读取的数据长度,可能小于len
			readLen = in.read(dataIn, inPos, dataIn.length - inPos);
			
			// 结束读取
			if (readLen < 0) {
				break;
			}
			
			// A zero-length read just loops again. The requested length is never zero, because
			// inPos is reset as soon as it reaches dataIn.length.
			inPos += readLen;
			if (inPos == dataIn.length) {
				// 进行一包数据加密/解密
				outLen = cipher.update(dataIn, 0, dataIn.length, dataOut, 0);
			
				// 数据写入输出流
				out.write(dataOut, 0, outLen);
				// Resetting inPos starts refilling the same buffer. Bytes still left at end of
				// stream, 0 to 64511 of them, go to doFinal.
				inPos = 0;
			}
		}
		
		// 完成最后一次的加密或解密
		outLen = cipher.doFinal(dataIn,0,inPos,dataOut);
		// With a 16-byte block, the final encryption output is at most inPos rounded up to the
		// next block (64511 becomes 64512), which fits dataOut. Neither stream is closed here.
		out.write(dataOut, 0, outLen);
	}

    public static void encOrDecStreamByKeyEx(Key key, InputStream in, OutputStream out, boolean isEncryptMode) 
    throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
    InvalidKeyException, InvalidAlgorithmParameterException, IOException {
        
		// The Cipher streams do the block handling, so this buffer only needs to move bytes and
		// has no alignment rule.
		byte[] dataIn = new byte[PACKAGE_LENGTH];
		
		InputStream inTmp = in;
		OutputStream outTmp = out;
		
		// Encryption wraps the output side and decryption wraps the input side. The unwrapped
		// stream passes bytes through untouched.
		if (isEncryptMode) {
			outTmp = getEncStreamByKey(key, out);
		} else {
			inTmp = getDecStreamByKey(key, in);
		}
		try {
			int readLen = 0;
			while(true) {
				readLen = inTmp.read(dataIn);
				if (readLen < 0) {
					// 正常跳出循环，所有数据都处理完了
					break;
				} else {
					outTmp.write(dataIn,0,readLen);
				}
			}
		} finally {
			// Closing the CipherOutputStream is what writes the final padded block, so encryption
			// output is incomplete without it. Closing also closes the wrapped stream. The other
			// stream of the pair is left open for the caller.
			if (isEncryptMode) {
				outTmp.close();
			} else {
				inTmp.close();
			}
		}
	}
	
	public static CipherInputStream getDecStreamByKey(Key key, InputStream in) 
	throws NoSuchAlgorithmException, 
	NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] iv = new byte[] { '1', '2', '3', '4', '5', '6', '7', '8', 
				 				 '1', '2', '3', '4', '5', '6', '7', '8' };

        IvParameterSpec ivs = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(key.getAlgorithm() 
				+ "/" + ALG_MODE_CBC 
				+ "/" + PADDING_MODE_PKCS5, WestoneProvider.PROVIDER_NAME);
		
		cipher.init(Cipher.DECRYPT_MODE, key, ivs);
		// The returned stream owns the cipher. Decryption and padding removal finish only when it
		// reaches end of input.
		return new CipherInputStream(in,cipher);
	}
	
	public static CipherOutputStream getEncStreamByKey(Key key, OutputStream out) 
	throws NoSuchAlgorithmException, 
	NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, InvalidAlgorithmParameterException {
        
		byte[] iv = new byte[] { '1', '2', '3', '4', '5', '6', '7', '8', 
				 				 '1', '2', '3', '4', '5', '6', '7', '8' };

        IvParameterSpec ivs = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(key.getAlgorithm() 
				+ "/" + ALG_MODE_CBC 
				+ "/" + PADDING_MODE_PKCS5, WestoneProvider.PROVIDER_NAME);
		
		cipher.init(Cipher.ENCRYPT_MODE, key, ivs);
		// The caller must close the returned stream so that the last padded block is written.
		return new CipherOutputStream(out, cipher);
	}

	/*--------------------------------------------------------------
	 *
	 * 摘要、hmac、随机			 			 
	 *
	 */	
	public static byte[] hmacStream(Key macKey, 
	String algName, 
	String filename) 
	throws NoSuchProviderException, NoSuchAlgorithmException, 
	InvalidKeyException {
		// The file's bytes, as returned by FileUtil.readFile, go through the MAC in a single
		// update.
		byte[] inputData = FileUtil.readFile(filename);
		
		// 摘要更新
		Mac mac = Mac.getInstance(algName, WestoneProvider.PROVIDER_NAME);
		// init must come before update, or the Mac throws IllegalStateException.
		mac.init(macKey);
		mac.update(inputData);
		
		// 摘要计算
		return mac.doFinal();
	}
	
    public static byte[] hashStream(String algName, String filename) throws NoSuchProviderException, NoSuchAlgorithmException{
    	// Digests the file's bytes in one update with the named algorithm, for example "SM3",
    	// which gives a 32-byte result.
    	byte[] inputData = FileUtil.readFile(filename);
    	
		// 摘要更新
		MessageDigest messageDigest = MessageDigest.getInstance(algName, WestoneProvider.PROVIDER_NAME);
		messageDigest.update(inputData);
		
		// 摘要计算
		return messageDigest.digest();
    }
	
	public static byte[] generateRandom(int length) throws NoSuchProviderException, NoSuchAlgorithmException {
		// Uses the provider's "HSMRandom" algorithm, and generateSeed returns exactly length
		// bytes.
		SecureRandom random = SecureRandom.getInstance("HSMRandom", WestoneProvider.PROVIDER_NAME);
		return random.generateSeed(length);
	}

	// 从证书中获取公钥
	public static PublicKey getPubKeyFromCert(InputStream in) 
	throws NoSuchProviderException, CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509",
				WestoneProvider.PROVIDER_NAME);

		// Parses only the first certificate in the stream and returns its public key.
		X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
		return cert.getPublicKey();
	}
	
	public static Key generateWorkKey(String algName, int keyLen) throws NoSuchProviderException, NoSuchAlgorithmException{
		// The meaning of keyLen, bits or bytes, is decided by the provider's KeyGenerator for
		// algName.
		KeyGenerator keyGenerator = KeyGenerator.getInstance(algName,WestoneProvider.PROVIDER_NAME);
        keyGenerator.init(keyLen,new SecureRandom());       
    	return keyGenerator.generateKey();
	}
	
	public static PKCS10CertificationRequest createCertRequest(String userDN,
	PublicKey signaturePubKey, 
	PrivateKey signaturePriKey) 
	throws InvalidKeyException, NoSuchAlgorithmException, 
	NoSuchProviderException, SignatureException {
		X509Name subject = new X509Name(userDN);
		// The request is always signed with SM3WithSM2, so signaturePriKey must be an SM2 key. The
		// null argument means no attributes are added.
		return new PKCS10CertificationRequest(
				ALGO_NAME_SM3_WITH_SM2, subject,
				signaturePubKey,null, signaturePriKey);
	}
	
	public static X509Certificate createCert(PublicKey pubKey, 
	PrivateKey signaturePriKey, 
	String algName,
	BigInteger certSerial,
	String issuerDN, 
	String userDN, 
	Date start, 
	Date end) 
	throws NoSuchAlgorithmException, CertificateEncodingException, NoSuchProviderException, InvalidKeyException, SignatureException {
		 
		WSTX509V3CertificateGenerator v3CertGen = new WSTX509V3CertificateGenerator();
		
		v3CertGen.setSerialNumber(certSerial);
		v3CertGen.setIssuerDN(new X509Name(issuerDN));	
		v3CertGen.setNotBefore(start);
		v3CertGen.setNotAfter(end);
		v3CertGen.setSignatureAlgorithm(algName);
		X509Name subjectDN = new X509Name(userDN);
		v3CertGen.setSubjectDN(subjectDN);
		v3CertGen.setPublicKey(pubKey);
		// A non-critical KeyUsage extension with no usage bits set.
		v3CertGen.addExtension(X509Extensions.KeyUsage, false, new KeyUsage(0));
		
		// The certificate is signed with signaturePriKey under algName, so the key must suit that
		// algorithm.
		return v3CertGen.generate(signaturePriKey,WestoneProvider.PROVIDER_NAME);
	}

	/////////////////////////////////////////////////////////////////////////////

	public static List<X509Certificate> getX509Certificates(String filePath) 
	throws IOException, CertificateException {
		InputStream inStream = null;
		try {
			// The finally block closes the file even when parsing throws. inStream stays null only
			// if opening the file failed.
			inStream = new FileInputStream(filePath);
			return getX509Certificates(inStream);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static List<X509Certificate> getX509Certificates(InputStream inStream) 
	throws CertificateException {
		// No provider is named here, unlike getPubKeyFromCert, so the platform's default X.509
		// factory parses the stream.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (List<X509Certificate>)cf.generateCertificates(inStream);
	}

	public static List<X509CRL> getX509Crls(String filePath) 
	throws IOException, CertificateException, CRLException {
		InputStream inStream = null;
		try {
			inStream = new FileInputStream(filePath);
			return getX509Crls(inStream);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static List<X509CRL> getX509Crls(InputStream inStream) 
	throws CertificateException, CRLException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// generateCRLs reads every CRL in the stream. The cast to List relies on the factory
		// returning a List.
		return (List<X509CRL>) cf.generateCRLs(inStream);
	}
}
