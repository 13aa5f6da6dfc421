// Stand-in for the Westone HSM's SM2 private key parameters: the device key at an index is derived
// deterministically from the index (SM3 of a label and the index, reduced into [1, n-1]).
package cn.com.westone.asymmetric;

import cn.hutool.crypto.SmUtil;

import java.math.BigInteger;

public class SM2PrivateKeyParameters {
    final BigInteger d;

    public SM2PrivateKeyParameters(int index, int bits) {
        byte[] hash = SmUtil.sm3().digest("Westone stand-in SM2 device key " + index);
        BigInteger n = SM2PublicKeyParameters.DOMAIN.getN();
        d = new BigInteger(1, hash).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
    }
}
