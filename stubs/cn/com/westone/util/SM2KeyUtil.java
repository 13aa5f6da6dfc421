// Stand-in for the Westone HSM's SM2 key helper.
package cn.com.westone.util;

import cn.com.westone.asymmetric.JCESM2PublicKey;
import cn.com.westone.asymmetric.SM2PublicKeyParameters;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public final class SM2KeyUtil {
    private SM2KeyUtil() {
    }

    /** An SM2 public key from 64 bytes: x then y, 32 bytes each. */
    public static PublicKey buildPublicKey(byte[] xy) {
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(xy, 0, 32));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(xy, 32, 64));
        return new JCESM2PublicKey(new SM2PublicKeyParameters(256, x, y));
    }
}
