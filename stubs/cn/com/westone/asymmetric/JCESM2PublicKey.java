// Stand-in for the Westone HSM's SM2 public key: an ECPublicKey on sm2p256v1 that BouncyCastle's SPIs take.
package cn.com.westone.asymmetric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.BigIntegers;

public class JCESM2PublicKey implements ECPublicKey {
    private final org.bouncycastle.math.ec.ECPoint q;

    public JCESM2PublicKey(SM2PublicKeyParameters params) {
        q = params.q;
    }

    /** The device's reference form: the key bits (256) as a 4-byte big-endian int, then x and y of 32 bytes each. */
    public byte[] getRefEncoded() {
        return ByteBuffer.allocate(68).putInt(256)
                .put(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()))
                .put(BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()))
                .array();
    }

    @Override
    public ECPoint getW() {
        return new ECPoint(q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());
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
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        AlgorithmIdentifier algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1);
        try {
            return new SubjectPublicKeyInfo(algId, q.getEncoded(false)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
