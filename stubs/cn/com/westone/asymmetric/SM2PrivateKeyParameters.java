// Stand-in for the Westone HSM's SM2 private key parameters: the device key at an index is derived
// deterministically from the index (SM3 of a label and the index, reduced into [1, n-1]).
package cn.com.westone.asymmetric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;

public class SM2PrivateKeyParameters {
    final BigInteger d;

    public SM2PrivateKeyParameters(int index, int bits) {
        byte[] label = ("Westone stand-in SM2 device key " + index).getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(label, 0, label.length);
        byte[] hash = new byte[sm3.getDigestSize()];
        sm3.doFinal(hash, 0);
        BigInteger n = SM2PublicKeyParameters.DOMAIN.getN();
        d = new BigInteger(1, hash).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
    }
}
