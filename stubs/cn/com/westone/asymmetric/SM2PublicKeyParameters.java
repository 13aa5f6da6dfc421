// Stand-in for the Westone HSM's SM2 public key parameters: a point of BouncyCastle's sm2p256v1 curve,
// either the public half of the device key at an index or given by its coordinates.
package cn.com.westone.asymmetric;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECPoint;

public class SM2PublicKeyParameters {
    static final X9ECParameters DOMAIN = GMNamedCurves.getByName("sm2p256v1");
    static final ECParameterSpec SPEC = new ECNamedCurveSpec("sm2p256v1",
            DOMAIN.getCurve(), DOMAIN.getG(), DOMAIN.getN(), DOMAIN.getH());

    final ECPoint q;

    /** The public half of the device's SM2 key at this index. */
    public SM2PublicKeyParameters(int index, int bits) {
        q = DOMAIN.getG().multiply(new SM2PrivateKeyParameters(index, bits).d).normalize();
    }

    public SM2PublicKeyParameters(int bits, BigInteger x, BigInteger y) {
        q = DOMAIN.getCurve().validatePoint(x, y);
    }
}
