// Stand-in for the Westone HSM's KeyUsage: BouncyCastle's own.
package cn.com.westone.bouncycastle.asn1.x509;

public class KeyUsage extends org.bouncycastle.asn1.x509.KeyUsage {
    public KeyUsage(int usage) {
        super(usage);
    }
}
