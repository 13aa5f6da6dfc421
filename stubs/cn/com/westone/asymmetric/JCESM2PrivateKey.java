// Stand-in for the Westone HSM's SM2 private key handle: an ECPrivateKey on sm2p256v1 that
// BouncyCastle's SPIs take. Like a device key it has no exported encoding.
package cn.com.westone.asymmetric;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class JCESM2PrivateKey implements ECPrivateKey {
    private final BigInteger d;

    public JCESM2PrivateKey(SM2PrivateKeyParameters params) {
        d = params.d;
    }

    @Override
    public BigInteger getS() {
        return d;
    }

    @Override
    public ECParameterSpec getParams() {
        return SM2PublicKeyParameters.SPEC;
    }

    @Override
    public String getAlgorithm() {
        return "SM2";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
