// Stand-in for the Sansec HSM's JCE provider; no device is reached. It serves what SWXA asks of it,
// handing on to BouncyCastle: Cipher SM4 (ECB/PKCS5Padding) and KeyGenerator SM4, where
// init(index << 16) gives the device's SM4 key at that index, derived from the index so that it is
// the same in every run, and a plain key size gives a fresh key.
package com.sansec.jce.provider;

import cn.hutool.crypto.SmUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SwxaProvider extends Provider {

    public SwxaProvider() {
        super("SwxaJCE", "1.0", "Stand-in for the Sansec HSM provider");
        put("Cipher.SM4", "org.bouncycastle.jcajce.provider.symmetric.SM4$ECB");
        put("KeyGenerator.SM4", SM4KeyGenerator.class.getName());
    }

    /**
     * SM4 key generator: a key size of index << 16 names the device's key at that index
     */
    public static class SM4KeyGenerator extends KeyGeneratorSpi {
        private int keySize = 128;
        private int index = -1;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            this.random = random;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("SM4 key generation takes no parameters");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            if (keySize >= 1 << 16) {
                this.index = keySize >> 16;
            } else {
                this.keySize = keySize;
            }
            this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[keySize / 8];
            if (index < 0) {
                random.nextBytes(key);
            } else {
                key = Arrays.copyOf(SmUtil.sm3().digest("SWXA SM4 device key " + index), 16);
            }
            return new SecretKeySpec(key, "SM4");
        }
    }
}
