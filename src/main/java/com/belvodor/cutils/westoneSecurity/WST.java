/*
 * Loads and uses SM4 and HMAC-SM3 work keys to encrypt and decrypt strings as a Hutool
 * SymmetricCrypto subclass. The String constructor registers the Westone provider and unwraps two
 * embedded wrapped keys into sm4Key and sm3Key. It also binds one shared HMACSM3 Mac to sm3Key.
 * encryptHex emits ciphertext joined to a Base64 MAC of the plaintext, and decryptStr splits that
 * back, decrypts and checks the MAC before returning the plaintext.
 */
package com.belvodor.cutils.westoneSecurity;

import cn.com.westone.bouncycastle.jce.provider.WestoneProvider;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.mina.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WST extends SymmetricCrypto {
    private static final Logger log = LoggerFactory.getLogger(WST.class);

    /**
     * Base64 text of a wrapped SM4 work key; the String constructor decodes it and unwraps it with
     * private key index 1 into sm4Key.
     */
    public static final String ENC_WORK_KEY = "R5Emj9/AfE0xLBsPiFW8Nu7xL3GJ/7L6GE0uq12vonptkHR7DJiNCIaFhJa2MS9Uk4Dl1Vn5itxK9zpgqk5HXRaP2NVN4oXocPLyejzQF6dCeNLBJ9bANDAtn3b7P2HbT73sWe252rim2yMOTwZTFg==";

    /**
     * Same form as ENC_WORK_KEY; unwrapped the same way into sm3Key, the HMAC-SM3 key.
     */
    public static final String MAC_WORK_KEY = "SlhE9CzpIQoZ6rVQ3XN71fSLblwn8Nw/aoSgc2juQ6rcTISyuND/SoOvjBTZlSJFM9S0FxA55AQyu0tZM9O7HO2ja1XVQOdVVA171UER8zFICdFe/2l5BQvy4wWREvzA5XgdPROXEm1NDOCw2m8inQ==";
    private Key sm4Key = null;
    private Key sm3Key = null;
    private Mac hmacsm3=null;

    /**
     * Only the String constructor loads work keys; this and the other constructors leave sm4Key
     * and sm3Key null, so decryptStr returns its input unchanged and encryptHex throws.
     */
    public WST(SymmetricAlgorithm algorithm){
        super(algorithm);
    }

    public WST(String algorithm){
        super(algorithm);
        Security.addProvider(new WestoneProvider());
        log.warn("WST config file path: "+ WSTCrypto.getRealFile());
        // Each failure below is only printed: fields assigned before the failing step keep their
        // values, and later ones stay null.
        try {
            sm4Key = WSTUtil.unwrapByPriKeyIndex(1, Base64.decodeBase64(ENC_WORK_KEY.getBytes()));
            sm3Key = WSTUtil.unwrapByPriKeyIndex(1, Base64.decodeBase64(MAC_WORK_KEY.getBytes()));
            hmacsm3 = Mac.getInstance("HMACSM3", WestoneProvider.PROVIDER_NAME);
            hmacsm3.init(sm3Key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WST(SymmetricAlgorithm algorithm, byte[] key){ super(algorithm, key);}

    public WST(SymmetricAlgorithm algorithm, SecretKey key){
        super(algorithm, key);
    }

    public WST(String algorithm, byte[] key){
        super(algorithm, key);
    }

    public WST(String algorithm, SecretKey key ){ super(algorithm, key ); }

    public WST(String algorithm, SecretKey key, AlgorithmParameterSpec paramsSpec){
        super(algorithm, key, paramsSpec);
    }

    @Override
    public String decryptStr(String data, Charset charset) {
        if(null == sm4Key || null==sm3Key) return data;
        try {
            // Input without the separator counts as plain text and is returned as is; with it,
            // part 0 is the ciphertext and part 1 the Base64 MAC written by encryptHex.
            if (!data.contains("|")) return data;
            String[] datas = data.split("\\|");
            String dataDec = WSTUtil.decStringByKey(sm4Key, datas[0]);
            hmacsm3.update(dataDec.getBytes());
            // doFinal also resets the shared Mac for the next call; the MAC covers the decrypted
            // text's default-charset bytes, not the ciphertext.
            byte[] result = hmacsm3.doFinal();
            String strMac = new String(Base64.encodeBase64(result));
            log.info(String.format("WST SM3 validating, current is: [%s], origin is: [%s]", strMac, datas[1]));
            // A MAC mismatch, like any exception below, yields the original input rather than an
            // error.
            if (!strMac.equals(datas[1])) return data;

            return dataDec;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public String encryptHex(String data, Charset charset) {
        if(null == sm4Key || null==sm3Key) throw new IllegalStateException("WST work keys are not loaded");
        try {
            String dataEnc = WSTUtil.encStringByKey(sm4Key, data);
            hmacsm3.update(data.getBytes());
            byte[] result = hmacsm3.doFinal();
            String strMac = new String(Base64.encodeBase64(result));
            log.info(String.format("WST SM3 encrypt Str to %s", strMac));

            // Output shape is ciphertext, then "|", then the Base64 HMAC-SM3 of the plaintext,
            // which decryptStr splits apart again.
            return dataEnc + "|" + strMac;
        } catch (Exception e) {
            throw new IllegalStateException("WST SM4 encrypt failed", e);
        }
    }
}
