// Stand-in for the Westone HSM's JCE provider: maps each algorithm to BouncyCastle's own SPI,
// so every operation is done in software by BouncyCastle instead of by the device.
package cn.com.westone.bouncycastle.jce.provider;

import cn.com.westone.symmetric.JCESM4Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jcajce.provider.symmetric.SM4;

public final class WestoneProvider extends Provider {

    public static final String PROVIDER_NAME = "Westone";

    private static final String BC = "org.bouncycastle.jcajce.provider.";

    public WestoneProvider() {
        super(PROVIDER_NAME, "1.0", "Westone HSM stand-in on BouncyCastle");
        put("Cipher.SM4", SM4Cipher.class.getName());
        put("Cipher.SM2", BC + "asymmetric.ec.GMCipherSpi$SM2");
        put("Cipher.RSA", BC + "asymmetric.rsa.CipherSpi$PKCS1v1_5Padding");
        put("Signature.SM3WithSM2", BC + "asymmetric.ec.GMSignatureSpi$sm3WithSM2");
        // BouncyCastle's certificate and request builders ask for the signature by its OID
        put("Alg.Alias.Signature." + GMObjectIdentifiers.sm2sign_with_sm3, "SM3WithSM2");
        // the certificate factory names a certificate's sm2p256v1 key "EC": the device takes it as its SM2 key
        put("Alg.Alias.Signature.EC", "SM3WithSM2");
        put("Signature.RSA", BC + "asymmetric.rsa.DigestSignatureSpi$SHA256");
        put("Mac.HMACSM3", BC + "digest.SM3$HashMac");
        put("MessageDigest.SM3", BC + "digest.SM3$Digest");
        put("KeyGenerator.SM4", BC + "symmetric.SM4$KeyGen");
        put("SecureRandom.HSMRandom", BC + "drbg.DRBG$Default");
        put("CertificateFactory.X.509", BC + "asymmetric.x509.CertificateFactory");
    }

    /**
     * BouncyCastle's SM4 cipher; with an SM2 (EC) key it wraps (public key) or unwraps
     * (private key) an SM4 key by SM2 encryption, as the device does.
     */
    public static class SM4Cipher extends SM4.ECB {
        private SM2Engine sm2;

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            sm2 = null;
            if (!(key instanceof ECKey)) {
                super.engineInit(opmode, key, params, random);
            } else if (opmode == Cipher.WRAP_MODE && key instanceof PublicKey) {
                sm2 = new SM2Engine();
                sm2.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter((PublicKey) key), random));
            } else if (opmode == Cipher.UNWRAP_MODE && key instanceof PrivateKey) {
                sm2 = new SM2Engine();
                sm2.init(false, ECUtil.generatePrivateKeyParameter((PrivateKey) key));
            } else {
                throw new InvalidKeyException("an SM2 key only wraps (public) or unwraps (private) an SM4 key");
            }
        }

        @Override
        protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
            if (sm2 == null) {
                return super.engineWrap(key);
            }
            byte[] encoded = key.getEncoded();
            try {
                return sm2.processBlock(encoded, 0, encoded.length);
            } catch (InvalidCipherTextException e) {
                throw new IllegalBlockSizeException(e.getMessage());
            }
        }

        @Override
        protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
                throws InvalidKeyException, NoSuchAlgorithmException {
            if (sm2 == null) {
                return super.engineUnwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
            }
            try {
                return new JCESM4Key(sm2.processBlock(wrappedKey, 0, wrappedKey.length));
            } catch (InvalidCipherTextException | RuntimeException e) {
                throw new InvalidKeyException("cannot unwrap the key: " + e.getMessage(), e);
            }
        }
    }
}
