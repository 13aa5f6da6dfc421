// Stand-in for the Westone HSM's RSA private key handle: an RSAPrivateCrtKey that BouncyCastle's
// SPIs take, from which a caller can form the public key. Like a device key it has no exported encoding.
package cn.com.westone.asymmetric;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class JCERSAPrivateKey implements RSAPrivateCrtKey {
    private final RSAPrivateCrtKeyParameters key;

    public JCERSAPrivateKey(RSAPrivateKeyParameters params) {
        key = params.key;
    }

    @Override
    public BigInteger getModulus() {
        return key.getModulus();
    }

    @Override
    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    @Override
    public BigInteger getPrivateExponent() {
        return key.getExponent();
    }

    @Override
    public BigInteger getPrimeP() {
        return key.getP();
    }

    @Override
    public BigInteger getPrimeQ() {
        return key.getQ();
    }

    @Override
    public BigInteger getPrimeExponentP() {
        return key.getDP();
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        return key.getDQ();
    }

    @Override
    public BigInteger getCrtCoefficient() {
        return key.getQInv();
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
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
