// Stand-in for the CDF HSM's JCE provider; no device is reached. It serves what CDF and CDFUtil ask
// of it, handing on to BouncyCastle: SecureRandom "Random" + algorithm + key id for any key id,
// Cipher SM4 (CBC or ECB, PKCS5PADDING or NOPADDING) and KeyGenerator SM4. A cipher given a null
// key uses the device's internal key for the key id named by its SecureRandom, derived from that
// name so that it is the same in every run.
package cdf.jce.provider;

import cn.hutool.crypto.SmUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.provider.symmetric.SM4;

public class CDFJCE extends Provider {

    private static final String RANDOM_PREFIX = "Random";

    private static final String RANDOM_CLASS = "org.bouncycastle.jcajce.provider.drbg.DRBG$Default";

    public CDFJCE() {
        super("CDFJCE", "1.0", "Stand-in for the CDF HSM provider");
        put("Cipher.SM4", SM4Cipher.class.getName());
        put("KeyGenerator.SM4", "org.bouncycastle.jcajce.provider.symmetric.SM4$KeyGen");
    }

    /**
     * Every "Random" + algorithm + key id is served, registered on first request
     */
    @Override
    public synchronized Service getService(String type, String algorithm) {
        if ("SecureRandom".equals(type) && algorithm.startsWith(RANDOM_PREFIX)
                && super.getService(type, algorithm) == null) {
            putService(new Service(this, type, algorithm, RANDOM_CLASS, null, null));
        }
        return super.getService(type, algorithm);
    }

    /**
     * SM4 cipher that takes the device's internal key when it is given none
     */
    public static class SM4Cipher extends SM4.ECB {

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            super.engineInit(opmode, keyOrDeviceKey(key, random), random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            super.engineInit(opmode, keyOrDeviceKey(key, random), params, random);
        }

        private static Key keyOrDeviceKey(Key key, SecureRandom random) throws InvalidKeyException {
            if (key != null) {
                return key;
            }
            if (random == null || !random.getAlgorithm().startsWith(RANDOM_PREFIX)) {
                throw new InvalidKeyException("no key and no device key id");
            }
            return new SecretKeySpec(Arrays.copyOf(SmUtil.sm3().digest("CDF device key " + random.getAlgorithm()), 16), "SM4");
        }
    }
}
